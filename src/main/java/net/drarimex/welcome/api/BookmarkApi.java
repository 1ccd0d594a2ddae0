package net.drarimex.welcome.api;

import h.ResponseBody;

import j.Call;
import j.w.m;

import net.drarimex.welcome.responses.GetBookmarkResponse;

/**
 * All three calls post form fields to the base URL, and the command field picks the server
 * operation.
 */
public interface BookmarkApi
{
    @j.w.d_2
    @m("./")
    Call<ResponseBody> deleteBookmark(@j.w.b_2("command") String commandLane, @j.w.b_2("param1") String arg1, @j.w.b_2("param2") String arg2);

    @j.w.d_2
    @m("./")
    Call<GetBookmarkResponse> getBookmark(@j.w.b_2("command") String commandLane, @j.w.b_2("param1") String arg1, @j.w.b_2("param2") String arg2);

    @j.w.d_2
    @m("./")
    Call<ResponseBody> saveBookmark(@j.w.b_2("command") String commandLane, @j.w.b_2("param1") String arg1, @j.w.b_2("param2") String arg2);
}
