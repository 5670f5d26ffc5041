package com.velvibex.cs.ui.issues;

import com.velvibex.cs.base.BasePresenter;
import com.velvibex.cs.repository.http.ApiClientCS;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.Disposable;

/**
 * Submits a problem: its pictures go to the upload server first, then the problem with their URLs.
 */
public class IssuesSubmitP extends BasePresenter<IssuesSubmitView> {
    private Disposable uploadDisposable;

    /**
     * The form starts empty: nothing to load.
     */
    @Override
    public void load() {
    }

    /**
     * @param happenTimeS when it happened, epoch seconds
     * @param picPaths    the compressed pictures, up to 3
     */
    public void submit(String content, long happenTimeS, String step, List<String> picPaths) {
        uploadThenSubmit(content, happenTimeS, step, new ArrayList<>(picPaths), new ArrayList<>());
    }

    /**
     * Uploads the pictures one by one, then submits the problem with their URLs. A failure shows
     * its notice and stops.
     */
    private void uploadThenSubmit(String content, long happenTimeS, String step, List<String> picPaths, List<String> picUrls) {
        if (picUrls.size() < picPaths.size()) {
            uploadDisposable = request(ApiClientCS.getInstance().upload(new File(picPaths.get(picUrls.size()))), data -> {
                picUrls.add(data.get("url").getAsString());
                uploadThenSubmit(content, happenTimeS, step, picPaths, picUrls);
            });
            return;
        }
        request(ApiClientCS.getInstance().submitProblem(content, happenTimeS, step, picUrls),
                problemInfo -> getView().onSubmitSuccess(problemInfo.getCreateTime()));
    }

    /**
     * Ends an upload still running.
     */
    public void releaseUpload() {
        if (uploadDisposable != null) {
            uploadDisposable.dispose();
        }
    }
}
