package com.me.ems.summaryserver.common.settings.controller;

import javax.ws.rs.Path;

/**
 * Jersey resource for the settings status of a summary server.
 */
@Path("settings/status")
public class SettingsStatusController {
}
