// Stand-in for the host platform's project properties (see README, stubs/).
package com.garvozo.ignition.common.project;

/**
 * A project's settings from its project.json: the user source for authentication, the default
 * datasource and the default tag provider; a missing one is "".
 */
public final class GlobalProps {

    private final String authProfileName;
    private final String defaultDatasourceName;
    private final String defaultTagProviderName;

    public GlobalProps(String authProfileName, String defaultDatasourceName, String defaultTagProviderName) {
        this.authProfileName = authProfileName;
        this.defaultDatasourceName = defaultDatasourceName;
        this.defaultTagProviderName = defaultTagProviderName;
    }

    public String getAuthProfileName() {
        return authProfileName;
    }

    public String getDefaultDatasourceName() {
        return defaultDatasourceName;
    }

    public String getDefaultSQLTagsProviderName() {
        return defaultTagProviderName;
    }
}
