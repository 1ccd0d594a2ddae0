package net.drarimex.welcome.api;

import h.d0;
import h.w;

import j.w.j_2;
import j.w.m;
import j.w.o;

import net.drarimex.welcome.responses.CheckCodeResponse;
import net.drarimex.welcome.responses.GetLanguagesResponse;
import net.drarimex.welcome.responses.GetLocationsResponse;

/**
 * Location, registration and language calls against the shared "./" path.
 */
public interface LocationService {
    @j.w.d_2
    @m("./")
    j.b_2<GetLocationsResponse> getLocations(@j.w.b_2("command") String command, @j.w.b_2("param1") String param1);


    /**
     * Registration goes as eight positional fields; swapping arguments silently sends data under
     * the wrong key.
     */
    @j.w.d_2
    @m("./")
    j.b_2<d0> submitRegistration(@j.w.b_2("command") String command, @j.w.b_2("param1") String param1, @j.w.b_2("param2") String param2, @j.w.b_2("param3") String param3, @j.w.b_2("param4") String param4, @j.w.b_2("param5") String param5, @j.w.b_2("param6") String param6, @j.w.b_2("param7") String param7, @j.w.b_2("param8") String param8);


    @j.w.d_2
    @m("./")
    j.b_2<GetLanguagesResponse> getLanguages(@j.w.b_2("command") String command, @j.w.b_2("param1") String param1, @j.w.b_2("location") String location);


    /**
     * Language and location are sent under named keys, not numbered params.
     */
    @j.w.d_2
    @m("./")
    j.b_2<d0> setUserLanguage(@j.w.b_2("command") String command, @j.w.b_2("param1") String param1, @j.w.b_2("lang") String lang, @j.w.b_2("location") String location);


    @j.w.d_2
    @m("./")
    j.b_2<CheckCodeResponse> checkCodeForLocation(@j.w.b_2("command") String command, @j.w.b_2("param1") String param1, @j.w.b_2("param2") String param2);


    /**
     * The only multipart call here: filename, file and role go as separate parts rather than form
     * fields.
     */
    @j_2
    @m("./")
    j.b_2<d0> submitForm(@o w.b_2 filename, @o w.b_2 file, @o w.b_2 role);
}
