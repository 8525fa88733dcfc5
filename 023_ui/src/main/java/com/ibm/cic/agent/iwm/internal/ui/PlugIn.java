/*
 * Bundle activator that attaches one IwmAgentListener to the Agent service's event manager for
 * install, begin-fetch and fetch-completed events, and detaches it again. start registers a
 * service listener for Agents that appear later, then attaches directly if an Agent service
 * already exists. serviceChanged attaches on registration and detaches on unregistration. stop
 * detaches from the last Agent seen. The bundle context is kept in a static field for
 * getBundleContext and cleared on stop.
 */
package com.ibm.cic.agent.iwm.internal.ui;

import com.ibm.cic.agent.core.Agent;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceEvent;
import org.osgi.framework.ServiceListener;
import org.osgi.framework.ServiceReference;

public class PlugIn implements BundleActivator, ServiceListener {

	private static BundleContext bundleContext = null;

	private transient IwmAgentListener iwmAgentListener = new IwmAgentListener();

	transient private Agent agent = null;

	public void start(BundleContext context) throws Exception {
		bundleContext = context;
		// The wildcard filter matches any objectClass ending in "Agent". It is added before the
		// lookup below, so an Agent registered in between is not missed.
		bundleContext.addServiceListener(this, "(objectClass=*Agent)"); //$NON-NLS-1$

		ServiceReference serviceReference = context.getServiceReference(Agent.class.getName());

		if (serviceReference == null) {
			return;
		}

		// Keeps the agent so that stop can remove the listener from this same event manager.
		Object obj = context.getService(serviceReference);

		if (obj != null) {
			agent = (Agent) obj;

			agent.getEventManager().addInstallOfferingOrFixListener(iwmAgentListener);
			agent.getEventManager().addBeginFetchOfferingOrFixListener(iwmAgentListener);
			agent.getEventManager().addFetchCompletedOfferingOrFixListener(iwmAgentListener);
		}
	}

	public void stop(BundleContext context) throws Exception {
		bundleContext = null;

		if (agent != null) {
			agent.getEventManager().removeInstallOfferingOrFixListener(iwmAgentListener);
			agent.getEventManager().removeBeginFetchOfferingOrFixListener(iwmAgentListener);
			agent.getEventManager().removeFetchCompletedOfferingOrFixListener(iwmAgentListener);
		}
	}

	public static BundleContext getBundleContext() {
		return bundleContext;
	}

	public void serviceChanged(ServiceEvent event) {
		// The broad filter can match services that are not Agents; the instanceof check below
		// skips them.
		Object service = bundleContext.getService(event.getServiceReference());
		if (service == null || !(service instanceof Agent)) {
			return;
		}

		// Overwrites the field with the agent from the latest event, so stop detaches from that
		// agent.
		agent = (Agent) service;
		if (event.getType() == ServiceEvent.REGISTERED) {
			agent.getEventManager().addInstallOfferingOrFixListener(iwmAgentListener);
			agent.getEventManager().addBeginFetchOfferingOrFixListener(iwmAgentListener);
			agent.getEventManager().addFetchCompletedOfferingOrFixListener(iwmAgentListener);
		} else if (event.getType() == ServiceEvent.UNREGISTERING) {
			agent.getEventManager().removeInstallOfferingOrFixListener(iwmAgentListener);
			agent.getEventManager().removeBeginFetchOfferingOrFixListener(iwmAgentListener);
			agent.getEventManager().removeFetchCompletedOfferingOrFixListener(iwmAgentListener);
		}
	}

}
