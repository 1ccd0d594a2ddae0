package net.drarimex.welcome.api;

import h.d0;

import j.w.m;

import net.drarimex.welcome.models.CheckUrlBack;
import net.drarimex.welcome.responses.CheckCodeResponse;
import net.drarimex.welcome.responses.GuestLoginResponse;
import net.drarimex.welcome.responses.IsUserGuestResponse;

/**
 * Guest-related calls, all sent as form fields to the shared "./" path and told apart by
 * "command".
 */
public interface GuestService {

    @j.w.d_2
    @m("./")
    j.b_2<CheckCodeResponse> checkAccessCode(@j.w.b_2("command") String command, @j.w.b_2("param1") String param1, @j.w.b_2("param2") String param2);


    @j.w.d_2
    @m("./")
    j.b_2<IsUserGuestResponse> isUserGuest(@j.w.b_2("command") String command, @j.w.b_2("param1") String param1);


    @j.w.d_2
    @m("./")
    j.b_2<d0> postGuestAction(@j.w.b_2("command") String command, @j.w.b_2("param1") String param1);


    /**
     * Unlike most calls here, the fields are sent under named keys such as txtName and phone, so
     * renaming a parameter name changes the request.
     */
    @j.w.d_2
    @m("./")
    j.b_2<d0> registerGuest(@j.w.b_2("command") String command, @j.w.b_2("token") String token, @j.w.b_2("txtName") String txtName, @j.w.b_2("txtLastName") String txtLastName, @j.w.b_2("txtCountry") String txtCountry, @j.w.b_2("txtUniversity") String txtUniversity, @j.w.b_2("phone") String phone);


    /**
     * Same response type as checkAccessCode but with a single param1 field.
     */
    @j.w.d_2
    @m("./")
    j.b_2<CheckCodeResponse> checkAccessCodeSimple(@j.w.b_2("command") String command, @j.w.b_2("param1") String param1);


    @j.w.d_2
    @m("./")
    j.b_2<GuestLoginResponse> guestLogin(@j.w.b_2("command") String command, @j.w.b_2("param1") String param1, @j.w.b_2("param2") String param2);


    @j.w.d_2
    @m("./")
    j.b_2<CheckCodeResponse> checkCodeForUser(@j.w.b_2("command") String command, @j.w.b_2("param1") String param1, @j.w.b_2("param2") String param2);


    /**
     * Parsed straight into the CheckUrlBack model instead of a response wrapper.
     */
    @j.w.d_2
    @m("./")
    j.b_2<CheckUrlBack> checkUrlBack(@j.w.b_2("command") String command, @j.w.b_2("param1") String param1, @j.w.b_2("param2") String param2);
}
