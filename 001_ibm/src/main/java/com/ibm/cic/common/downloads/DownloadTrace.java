/*
 * Holds shared static trace channels for download code, each bound to the core plugin instance and
 * one debug option key. traceHappy and traceHeartBeat are date traces, each with its own
 * CicCommonCoreHeartBeat constructed from 10 * 1000. The other four are plain traces for issues,
 * proxy settings, lease return and connect or disconnect. All six are created when the class
 * loads, so ComIbmCicCommonCorePlugin.getDefault() is read at that moment.
 */
package com.ibm.cic.common.downloads;

import com.ibm.cic.common.core.internal.ComIbmCicCommonCorePlugin;
import com.ibm.cic.common.core.internal.utils.CicCommonCoreDateTrace;
import com.ibm.cic.common.core.internal.utils.CicCommonCoreDebugOptions;
import com.ibm.cic.common.core.internal.utils.CicCommonCoreHeartBeat;
import com.ibm.cic.common.core.internal.utils.CicCommonCoreTrace;

public class DownloadTrace {

    public static final CicCommonCoreTrace traceIssues = new CicCommonCoreTrace(ComIbmCicCommonCorePlugin.getDefault(), CicCommonCoreDebugOptions.DOWNLOAD_HANDLER_DOWNLOADS_ISSUES);

    public static final CicCommonCoreDateTrace traceHappy = new CicCommonCoreDateTrace(ComIbmCicCommonCorePlugin.getDefault(), new CicCommonCoreHeartBeat(10 * 1000), CicCommonCoreDebugOptions.DOWNLOAD_HANDLER_DOWNLOADS_HAPPY);

    public static final CicCommonCoreTrace traceProxySettings = new CicCommonCoreTrace(ComIbmCicCommonCorePlugin.getDefault(), CicCommonCoreDebugOptions.DOWNLOAD_HANDLER_DOWNLOADS_PROXY_SETTINGS);

    public static final CicCommonCoreTrace traceMcpLease = new CicCommonCoreTrace(ComIbmCicCommonCorePlugin.getDefault(), CicCommonCoreDebugOptions.MCP_LEASE_RETURN);

    public static final CicCommonCoreTrace traceMcpConnect = new CicCommonCoreTrace(ComIbmCicCommonCorePlugin.getDefault(), CicCommonCoreDebugOptions.MCP_CREATE_DISCONNECT);

    public static final CicCommonCoreDateTrace traceHeartBeat = new CicCommonCoreDateTrace(ComIbmCicCommonCorePlugin.getDefault(), new CicCommonCoreHeartBeat(10 * 1000), CicCommonCoreDebugOptions.DOWNLOAD_HANDLER_HEART_BEAT);

}
