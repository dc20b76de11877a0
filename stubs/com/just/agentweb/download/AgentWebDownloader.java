// Stand-in for the AgentWeb library: download options (Extra); only headers and time limits take effect.
package com.just.agentweb.download;

import java.util.LinkedHashMap;
import java.util.Map;

public interface AgentWebDownloader {

    class Extra {
        final Map<String, String> headers = new LinkedHashMap<>();
        int connectTimeOut = 10000;
        int blockMaxTime = 60000;
        long downloadTimeOut = Long.MAX_VALUE;

        public Extra addHeader(String name, String value) {
            headers.put(name, value);
            return this;
        }

        public Extra setConnectTimeOut(int millis) {
            connectTimeOut = millis;
            return this;
        }

        /** 最长多久收不到数据 */
        public Extra setBlockMaxTime(int millis) {
            blockMaxTime = millis;
            return this;
        }

        public Extra setDownloadTimeOut(long millis) {
            downloadTimeOut = millis;
            return this;
        }

        /**
         * This stub ignores resume, notification icon, parallel, indicator, auto-open and forced
         * download; AgentWeb uses these options for its downloads.
         */
        public Extra setOpenBreakPointDownload(boolean open) { return this; }

        public Extra setIcon(int icon) { return this; }

        public Extra setParallelDownload(boolean parallel) { return this; }

        public Extra setEnableIndicator(boolean enable) { return this; }

        public Extra setAutoOpen(boolean autoOpen) { return this; }

        public Extra setForceDownload(boolean force) { return this; }
    }
}
