// Stand-in for the host program's plug-in API: the project calls none of its members.
package com.rabidgremlin.concord.plugin;

public class SystemLabelStore {
}
