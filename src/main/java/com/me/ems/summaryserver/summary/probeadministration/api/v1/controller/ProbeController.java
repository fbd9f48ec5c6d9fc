package com.me.ems.summaryserver.summary.probeadministration.api.v1.controller;

import javax.ws.rs.Path;

/**
 * Jersey resource for the probes administered by a summary server.
 */
@Path("probes")
public class ProbeController {
}
