package net.drarimex.welcome.api;

import h.d0;

import j.w.m;

import net.drarimex.welcome.responses.GetChecklistDetailsResponse;
import net.drarimex.welcome.responses.GetChecklistLogsResponse;
import net.drarimex.welcome.responses.GetChecklistResponse;
import net.drarimex.welcome.responses.GetDocumentsLinksResponse;
import net.drarimex.welcome.responses.GetMeetTeamLeftDetailsResponse;
import net.drarimex.welcome.responses.GetMeetTeamLeftResponse;
import net.drarimex.welcome.responses.GetSupportPhoneResponse;
import net.drarimex.welcome.responses.GetSurveyResponse;
import net.drarimex.welcome.responses.GetUrlsResponse;

/**
 * Every endpoint posts to the same relative path "./"; the server tells operations apart only by
 * the "command" field, so the field names given here are the wire contract.
 */
public interface ChecklistService {

    /**
     * Returns the support phone data for the value passed as param1.
     */
    @j.w.d_2
    @m("./")
    j.b_2<GetSupportPhoneResponse> getSupportPhone(@j.w.b_2("command") String command, @j.w.b_2("param1") String param1);


    /**
     * Fetches checklist log entries; the meaning of param1 and param2 is fixed by the server for
     * this command.
     */
    @j.w.d_2
    @m("./")
    j.b_2<GetChecklistLogsResponse> getChecklistLogs(@j.w.b_2("command") String command, @j.w.b_2("param1") String param1, @j.w.b_2("param2") String param2);


    /**
     * Sends checklist answers as five positional fields; the raw response body is returned without
     * being parsed into a model.
     */
    @j.w.d_2
    @m("./")
    j.b_2<d0> postChecklistAnswers(@j.w.b_2("command") String command, @j.w.b_2("param1") String param1, @j.w.b_2("param2") String param2, @j.w.b_2("param3") String param3, @j.w.b_2("param4") String param4, @j.w.b_2("param5") String param5);


    /**
     * Posts an action on a checklist; callers get the raw body and must read any status out of it
     * themselves.
     */
    @j.w.d_2
    @m("./")
    j.b_2<d0> postChecklistAction(@j.w.b_2("command") String command, @j.w.b_2("param1") String param1, @j.w.b_2("param2") String param2, @j.w.b_2("param3") String param3);


    @j.w.d_2
    @m("./")
    j.b_2<GetMeetTeamLeftDetailsResponse> getMeetTeamLeftDetails(@j.w.b_2("command") String command, @j.w.b_2("param1") String param1, @j.w.b_2("param2") String param2);


    @j.w.d_2
    @m("./")
    j.b_2<GetUrlsResponse> getUrls(@j.w.b_2("command") String command, @j.w.b_2("param1") String param1);


    @j.w.d_2
    @m("./")
    j.b_2<GetDocumentsLinksResponse> getDocumentsLinks(@j.w.b_2("command") String command, @j.w.b_2("param1") String param1, @j.w.b_2("param2") String param2);


    /**
     * Shares the positional layout of postChecklistAnswers, so argument order matters even though
     * the names are generic.
     */
    @j.w.d_2
    @m("./")
    j.b_2<d0> postChecklistItem(@j.w.b_2("command") String command, @j.w.b_2("param1") String param1, @j.w.b_2("param2") String param2, @j.w.b_2("param3") String param3, @j.w.b_2("param4") String param4, @j.w.b_2("param5") String param5);


    @j.w.d_2
    @m("./")
    j.b_2<GetMeetTeamLeftResponse> getMeetTeamLeft(@j.w.b_2("command") String command, @j.w.b_2("param1") String param1, @j.w.b_2("param2") String param2);


    @j.w.d_2
    @m("./")
    j.b_2<GetChecklistDetailsResponse> getChecklistDetails(@j.w.b_2("command") String command, @j.w.b_2("param1") String param1, @j.w.b_2("param2") String param2);


    /**
     * Fetches the checklist for the value passed as param1.
     */
    @j.w.d_2
    @m("./")
    j.b_2<GetChecklistResponse> getChecklist(@j.w.b_2("command") String command, @j.w.b_2("param1") String param1);


    @j.w.d_2
    @m("./")
    j.b_2<GetSurveyResponse> getSurvey(@j.w.b_2("command") String command, @j.w.b_2("param1") String param1, @j.w.b_2("param2") String param2);
}
