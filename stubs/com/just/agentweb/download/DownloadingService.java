// Stand-in for the AgentWeb library: a running download, handed to the adapter while it lasts.
package com.just.agentweb.download;

public interface DownloadingService {
}
