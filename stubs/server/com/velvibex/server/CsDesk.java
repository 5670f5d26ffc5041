/*
 * Stand-in for the SDK's back-end: the customer-service part (problems, chat messages, the staff's side),
 * served under /cs/ by SdkBackend.
 */
package com.velvibex.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Customer-service calls. A problem's status: 0 pending review, 1 in service, 2 refused, 3 closed by staff
 * (awaiting score), 4 closed by user. The user calls act on the user's current (latest) problem.
 */
final class CsDesk {
    private static final int PAGE_SIZE = 20;

    private CsDesk() {
    }

    static final class Problem {
        long id;
        String openId;
        String content;
        long happenTime;
        String steps;
        List<String> pics;
        int status;
        int score;
        long createTime;

        JsonObject json() {
            JsonObject o = new JsonObject();
            o.addProperty("problem_id", id);
            o.addProperty("content", content);
            o.addProperty("happen_time", happenTime);
            o.addProperty("steps", steps);
            JsonArray a = new JsonArray();
            pics.forEach(a::add);
            o.add("pics", a);
            o.addProperty("status", status);
            o.addProperty("score", score);
            o.addProperty("create_time", createTime);
            return o;
        }
    }

    static final class Msg {
        long id;
        long problemId;
        int type;
        String content;
        boolean staff;
        long createTime;

        JsonObject json() {
            JsonObject o = new JsonObject();
            o.addProperty("msg_id", id);
            o.addProperty("problem_id", problemId);
            o.addProperty("type", type);
            o.addProperty("content", content);
            o.addProperty("is_staff", staff ? 1 : 0);
            o.addProperty("create_time", createTime);
            return o;
        }
    }

    /** path is the part after /cs, e.g. /problem/submit. */
    static JsonElement call(SdkBackend b, String path, SdkBackend.Req r) {
        List<Problem> problems = b.problems();
        switch (path) {
            case "/problem/submit": {
                String openId = b.auth(r).openId;
                Problem last = current(b, openId);
                if (last != null && last.status <= 1) {
                    throw new SdkBackend.Fail(10010, "You already have an open problem");
                }
                Problem p = new Problem();
                p.id = problems.size() + 1;
                p.openId = openId;
                p.content = r.need("content");
                p.happenTime = r.num("happen_time");
                p.steps = r.need("steps");
                p.pics = new ArrayList<>(r.all("pics"));
                if (p.pics.size() > 3) {
                    throw new SdkBackend.Fail(10001, "At most 3 pictures");
                }
                p.createTime = now();
                problems.add(p);
                return p.json();
            }
            case "/problem/current": {
                Problem p = current(b, b.auth(r).openId);
                return p == null ? JsonNull.INSTANCE : p.json();
            }
            case "/msg/history": {
                Problem p = mine(b, r);
                long by = r.num("by_msg_id");
                List<Msg> list = msgsOf(b, p).stream().filter(m -> by == 0 || m.id < by)
                        .sorted(Comparator.comparingLong((Msg m) -> m.id).reversed()).limit(PAGE_SIZE)
                        .collect(Collectors.toList());
                return page(b, p, by, list);
            }
            case "/msg/new": {
                Problem p = mine(b, r);
                long after = r.num("after_msg_id");
                return page(b, p, after, msgsOf(b, p).stream().filter(m -> m.id > after).collect(Collectors.toList()));
            }
            case "/msg/send": {
                Problem p = mine(b, r);
                if (p.status != 1) {
                    throw new SdkBackend.Fail(10010, "This problem is not in service");
                }
                return addMsg(b, p, false, r).json();
            }
            case "/problem/score": {
                Problem p = mine(b, r);
                long score = r.num("score");
                if (score < 1 || score > 5) {
                    throw new SdkBackend.Fail(10001, "The score must be 1 to 5");
                }
                if (p.status < 3 || p.score != 0) {
                    throw new SdkBackend.Fail(10010, "This problem can't be scored now");
                }
                p.score = (int) score;
                return p.json();
            }
            case "/problem/close": {
                String openId = b.auth(r).openId;
                Problem p = byId(b, r);
                if (!p.openId.equals(openId)) {
                    throw new SdkBackend.Fail(10009, "Problem not found");
                }
                if (p.status == 2) {
                    throw new SdkBackend.Fail(10010, "This problem was refused");
                }
                p.status = 4;
                return p.json();
            }
            case "/staff/accept":
                return staff(b, r, 0, 1).json();
            case "/staff/refuse":
                return staff(b, r, 0, 2).json();
            case "/staff/close":
                return staff(b, r, 1, 3).json();
            case "/staff/reply":
                return addMsg(b, staff(b, r, 1, 1), true, r).json();
            default:
                throw new SdkBackend.Fail(404, "Not found: /cs" + path);
        }
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static Problem current(SdkBackend b, String openId) {
        Problem last = null;
        for (Problem p : b.problems()) {
            if (p.openId.equals(openId)) {
                last = p;
            }
        }
        return last;
    }

    private static Problem mine(SdkBackend b, SdkBackend.Req r) {
        Problem p = current(b, b.auth(r).openId);
        if (p == null) {
            throw new SdkBackend.Fail(10009, "You have no problem yet");
        }
        return p;
    }

    private static Problem byId(SdkBackend b, SdkBackend.Req r) {
        long id = r.num("problem_id");
        if (id < 1 || id > b.problems().size()) {
            throw new SdkBackend.Fail(10009, "Problem not found");
        }
        return b.problems().get((int) id - 1);
    }

    /** The staff's step: the problem must be in status from; it moves to status to. */
    private static Problem staff(SdkBackend b, SdkBackend.Req r, int from, int to) {
        Problem p = byId(b, r);
        if (p.status != from) {
            throw new SdkBackend.Fail(10010, "The problem has status " + p.status + ", not " + from);
        }
        p.status = to;
        return p;
    }

    private static List<Msg> msgsOf(SdkBackend b, Problem p) {
        return b.msgs().stream().filter(m -> m.problemId == p.id).collect(Collectors.toList());
    }

    /** Type 1 = text (content = the text), 2 = image (content = its URL); staff replies default to text. */
    private static Msg addMsg(SdkBackend b, Problem p, boolean staff, SdkBackend.Req r) {
        Msg m = new Msg();
        m.type = staff && r.opt("type").isEmpty() ? 1 : (int) r.num("type");
        m.content = r.need("content");
        if (m.type != 1 && !(m.type == 2 && m.content.startsWith("http"))) {
            throw new SdkBackend.Fail(10001, "Unknown message type or image URL");
        }
        m.id = b.msgs().size() + 1;
        m.problemId = p.id;
        m.staff = staff;
        m.createTime = now();
        b.msgs().add(m);
        return m;
    }

    private static JsonObject page(SdkBackend b, Problem p, long byMsgId, List<Msg> list) {
        JsonObject o = new JsonObject();
        o.addProperty("problem_id", p.id);
        o.addProperty("status", p.status);
        o.addProperty("score", p.score);
        o.addProperty("by_msg_id", byMsgId);
        o.addProperty("total_count", msgsOf(b, p).size());
        JsonArray a = new JsonArray();
        list.forEach(m -> a.add(m.json()));
        o.add("list", a);
        return o;
    }
}
