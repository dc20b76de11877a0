// Stand-in for the AgentWeb library: hook over the permissions a web page asks for (none are asked here).
package com.just.agentweb;

public interface PermissionInterceptor {
}
