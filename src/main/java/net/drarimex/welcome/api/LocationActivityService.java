package net.drarimex.welcome.api;

import j.w.m;

import net.drarimex.welcome.responses.GetLocationActivitiesResponse;
import net.drarimex.welcome.responses.GetMenuItemsResponse;

/**
 * Location activity and menu lookups, each taking one param1 value next to "command".
 */
public interface LocationActivityService {
    @j.w.d_2
    @m("./")
    j.b_2<GetLocationActivitiesResponse> getLocationActivities(@j.w.b_2("command") String command, @j.w.b_2("param1") String param1);

    @j.w.d_2
    @m("./")
    j.b_2<GetMenuItemsResponse> getMenuItems(@j.w.b_2("command") String command, @j.w.b_2("param1") String param1);
}
