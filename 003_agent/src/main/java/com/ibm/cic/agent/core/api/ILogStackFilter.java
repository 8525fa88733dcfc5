package com.ibm.cic.agent.core.api;

/**
 * The calling class/method is used to determine the calling context for a
 * message. The method that message log is called from must be used in the
 * calling context. The format of the message will usually be similar to :
 * path.to.some.logging.class.method(package.path.callingclass.method)
 * 
 * So for example, here's the stack-trace:
 * com.ibm.cic.agent.internal.core.IMLoggerImpl$LoggerStartTask$1.perform(IMLoggerImpl.java:779)
 * com.ibm.cic.common.core.utils.AsyncTask$1.run(AsyncTask.java:47)
 * com.ibm.cic.common.core.utils.AsyncTask.perform(AsyncTask.java:59)
 * com.ibm.cic.agent.internal.core.IMLoggerImpl$LoggerStartTask.run(IMLoggerImpl.java:779)
 * com.ibm.cic.agent.internal.core.IMLoggerImpl.start(IMLoggerImpl.java:258)
 * com.ibm.cic.common.logging.AbstractLogger.start(AbstractLogger.java:120)
 * com.ibm.cic.agent.core.InternalProfileRegistry.startLogger(InternalProfileRegistry.java:134)
 * com.ibm.cic.agent.core.InternalProfileRegistry.validateLog(InternalProfileRegistry.java:71)
 * com.ibm.cic.agent.internal.core.InstallAgentAction.runRun(InstallAgentAction.java:51)
 * com.ibm.cic.agent.internal.core.InstallAgentAction.perform(InstallAgentAction.java:104)
 * com.ibm.cic.agent.internal.core.AgentJob.run(AgentJob.java:61)
 * com.ibm.cic.agent.internal.core.Agent.executePlan(Agent.java:635)
 * com.ibm.cic.agent.internal.core.Agent.executePlan(Agent.java:554)
 * com.ibm.cic.agent.internal.core.Agent.install(Agent.java:400)
 * com.ibm.cic.agent.internal.cli.CliMain.doInstall(CliMain.java:602)
 * com.ibm.cic.agent.internal.cli.CliMain.go(CliMain.java:426)
 * com.ibm.cic.agent.internal.cli.CliMain.perform(CliMain.java:218)
 * com.ibm.cic.agent.internal.cli.AbstractCliMain.run(AbstractCliMain.java:19)
 * com.ibm.cic.agent.internal.cli.CliMain.main(CliMain.java:194)
 * 
 * The calling context should be
 * com.ibm.cic.agent.core.InternalProfileRegistry.startLogger(): Calling class
 * is InternalProfileRegistry and calling method is startLogger (this does not
 * appear on the message, but in a LogEntry it can be retrieved using the
 * getCallingClass() and getCallingMethod() methods.
 * 
 * @noimplement This interface is not intended to be implemented by clients.
 *              Clients should obtain implementations from the IM User
 *              Interface.
 */
public interface ILogStackFilter {

	/**
	 * @return true when this element matches
	 */
	public boolean isLogger(StackTraceElement stackTraceElement);

}
