// Stand-in for FTB Teams' API entry point.
package dev.ftb.mods.ftbteams.api;

import dev.ftb.mods.ftbteams.data.TeamManagerImpl;

public class FTBTeamsAPI {
    private static final API API = () -> TeamManagerImpl.INSTANCE;

    public static API api() { return API; }

    public interface API {
        TeamManager getManager();
    }
}
