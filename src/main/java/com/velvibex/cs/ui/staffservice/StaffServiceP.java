package com.velvibex.cs.ui.staffservice;

import com.velvibex.baselib.utils.LogU;
import com.velvibex.cs.base.BasePresenter;
import com.velvibex.cs.repository.http.ApiClientCS;
import com.velvibex.cs.repository.modle.PMessage;
import com.velvibex.cs.repository.modle.PMessagePage;

import java.io.File;

import io.reactivex.disposables.Disposable;

/**
 * The chat with the staff about the user's current problem.
 */
public class StaffServiceP extends BasePresenter<IStaffServiceView> {
    private Disposable uploadDisposable;

    /**
     * Loads the newest messages; the screen closes when that fails.
     */
    @Override
    public void load() {
        request(ApiClientCS.getInstance().getPreviousMsgList(0), new OnResult<PMessagePage>() {
            @Override
            public void onSuccess(PMessagePage page) {
                onPreviousPage(0, page);
            }

            @Override
            public void onFail() {
                getView().onLoadDataFail();
            }
        });
    }

    /**
     * The messages older than byMsgId; an empty page means the top of the chat.
     */
    public void getPreviousMsgList(long byMsgId) {
        request(ApiClientCS.getInstance().getPreviousMsgList(byMsgId), new OnResult<PMessagePage>() {
            @Override
            public void onSuccess(PMessagePage page) {
                onPreviousPage(byMsgId, page);
            }

            @Override
            public void onFail() {
                getView().onGetPreviousMsgList(byMsgId, 0, null);
            }
        });
    }

    private void onPreviousPage(long byMsgId, PMessagePage page) {
        if (page.getList() == null || page.getList().isEmpty()) {
            getView().onMsgListIsFinalTop();
        } else {
            getView().onGetPreviousMsgList(byMsgId, page.getTotalCount(), page.getList());
        }
    }

    /**
     * @param type 1 text, PMessage.TYPE_IMG a picture (content = its URL)
     */
    public void sendMsg(int type, String content) {
        request(ApiClientCS.getInstance().sendMsg(type, content), pMessage -> getView().onSendMsgSuccess(pMessage));
    }

    /**
     * Uploads the picture, then sends it as a picture message.
     */
    public void upLoadAndSendImgMsg(File picFile) {
        uploadDisposable = request(ApiClientCS.getInstance().upload(picFile),
                data -> sendMsg(PMessage.TYPE_IMG, data.get("url").getAsString()));
    }

    public void submitScore(int score) {
        request(ApiClientCS.getInstance().submitScore(score), problemInfo -> getView().onScoreSuccess(score));
    }

    /**
     * Closes the problem on the user's side. Asked while the screen goes away, so it runs to its end
     * on its own.
     */
    public void closeProblem(long problemId) {
        ApiClientCS.getInstance().closeProblem(problemId).subscribe(
                response -> LogU.d("closeProblem " + problemId + " : " + response.getMsg()),
                e -> LogU.e("closeProblem " + problemId + " : " + e));
    }

    /**
     * Ends an upload still running.
     */
    public void releaseUpLoad() {
        if (uploadDisposable != null) {
            uploadDisposable.dispose();
        }
    }
}
