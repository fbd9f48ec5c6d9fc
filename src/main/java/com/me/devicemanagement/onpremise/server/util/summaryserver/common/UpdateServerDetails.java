/*
 * A command-line tool that opens a standalone database connection, asks an admin to log in at the
 * console, and then rewrites the host name, FQDN and IP address stored for the peer server. main
 * builds the object, which sets up file logging and the database home, installs a cache
 * repository, starts the persistence layer, and then branches on the server role. isValidUser must
 * return true before either update method runs. Each update method reads its own lines from
 * System.in and writes back the first row of one table. The database is stopped in finally, and
 * the process then exits with status 0.
 */
package com.me.devicemanagement.onpremise.server.util.summaryserver.common;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.StandAlonePersistence;
import com.adventnet.persistence.cache.CacheManager;
import com.adventnet.persistence.cache.CacheRepository;
import com.adventnet.persistence.cache.CacheRepositoryImpl;
import com.adventnet.tools.prevalent.ConsoleOut;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.devicemanagement.onpremise.start.util.DCLogUtil;
import com.me.devicemanagement.onpremise.tools.backuprestore.util.BackupRestoreUtil;
import com.me.devicemanagement.onpremise.webclient.admin.PasswordConfirmationUtil;

import java.io.File;
import java.util.List;
import java.util.Properties;
import java.util.Scanner;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Extending StandAlonePersistence lets main bring up the database through startServer and shut it
 * down through stopDB without a running server; the override only delegates.
 */
public class UpdateServerDetails extends StandAlonePersistence {
	private static Logger logger = Logger.getLogger(UpdateServerDetails.class.getName());
	/**
	 * Logging is set up first so that the connection message and everything after it reach the log
	 * file; the DB home is set here, ahead of the startServer call in main.
	 */
	public UpdateServerDetails() {
		initDBMigrationLog();
		BackupRestoreUtil.setDBHome();
		showMsgInConsoleAndLog("\nInitializing DB Connection. Please wait...");
	}

	@Override
	public void startServer() throws Exception {
		super.startServer();
	}

	/**
	 * Every prompt passes through here and so is also written to the INFO log; passwords are read
	 * with readPassword and never pass through this method, so they stay out of the log.
	 */
	private static void showMsgInConsoleAndLog(String msg) {
		ConsoleOut.println(msg);
		logger.log(Level.INFO, msg);
	}
	/**
	 * The %g in the pattern, a limit of 5000000 bytes and a count of 2 give at most two rotating
	 * files, cmdlinequeryexecuterlog_0.txt and _1.txt, of about 5 MB each. Backslashes become "/",
	 * which FileHandler patterns treat as the path separator. A failure only logs a warning, and
	 * the tool carries on.
	 */
	private static void initDBMigrationLog() {
		try {
			String homeDir = System.getProperty("server.home");
			String logFilePath = homeDir + File.separator + "logs" + File.separator + "cmdlinequeryexecuterlog_%g.txt";

			Properties properties = new Properties();
			properties.setProperty("java.util.logging.FileHandler.pattern", logFilePath.replace("\\", "/"));
			properties.setProperty("java.util.logging.FileHandler.limit", "5000000");
			properties.setProperty("java.util.logging.FileHandler.count", "2");

			DCLogUtil.initLogger(properties);
			logger.log(Level.INFO, "###########################################################");
		} catch(Exception ex) {
			logger.log(Level.WARNING, "Custom_Query_Executer_log.txt File not Found", ex);
		}
	}

	/**
	 * Builds a repository with caching on and cloning off and registers it globally with
	 * CacheManager; main calls this before startServer.
	 */
	private static void initializeCache() {
		CacheRepository cacheRepository = new CacheRepositoryImpl();
		cacheRepository.initialize(-1, true);
		cacheRepository.setCloningStatus(false);
		cacheRepository.setCachingStatus(true);
		CacheManager.setCacheRepository(cacheRepository);
	}

	public static void main(String[] args) throws Exception {
		try {
			// The constructor runs logging and DB-home setup; the cache and the server are started
			// only after it.
			UpdateServerDetails updateServerDetails = new UpdateServerDetails();
			initializeCache();
			updateServerDetails.startServer();
			// The server role picks which table is rewritten. Any other role stops the database and
			// exits before prompting for credentials.
			if(SyMUtil.isSummaryServerOP()) {
				showMsgInConsoleAndLog("\n------------------------------------------------------------------------ ");
				showMsgInConsoleAndLog("\nThis will update Probe Server details in Summary Server");
				showMsgInConsoleAndLog("\nEnter Summary Server Admin user details");
				// The update runs only when the login check succeeds; on false, control falls
				// through to stopDB and exit.
				if(isValidUser()){
					updateProbeServerInfo();
				}
			} else if(SyMUtil.isProbeServerOP()) {
				showMsgInConsoleAndLog("\n------------------------------------------------------------------------ ");
				showMsgInConsoleAndLog("\nThis will update Summary Server details in Probe Server");
				showMsgInConsoleAndLog("\nEnter Summary Server admin/Administrator user details");
				if(isValidUser()){
					updateSummaryServerInfo();
				}
			} else {
				showMsgInConsoleAndLog("\n Unsupported Action. Kindly Contact Support!");
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			(new StandAlonePersistence()).stopDB();
		}
		// Reached after a normal return or a caught Exception, always with status 0, so the exit
		// code does not show whether the update succeeded.
		System.exit(0);
	}

	/**
	 * Returns true only when the account exists, its role is in the admin role list, and the
	 * password validates. Any option other than 1 or 2 returns false, so main stops the database and
	 * exits. Non-numeric input throws NumberFormatException up to main.
	 */
	private static boolean isValidUser() {
		boolean isValid = false;
		PasswordConfirmationUtil passwordConfirmationUtil = new PasswordConfirmationUtil();
		showMsgInConsoleAndLog("\n1.Domain user");
		showMsgInConsoleAndLog("\n2.Local user");
		showMsgInConsoleAndLog("\nEnter your option: ");
		Scanner scanner = new Scanner(System.in);
		// parseInt does not trim, so input such as " 1" also throws NumberFormatException.
		int option = Integer.parseInt(scanner.nextLine());
		// The native library is loaded after the option is read and before any account lookup. If
		// it cannot be found, an UnsatisfiedLinkError is thrown; it is an Error, so the catch in
		// main does not handle it.
		System.loadLibrary("SyMNative");
		switch(option) {
			case 1:
				showMsgInConsoleAndLog("\nEnter user name: ");
				String userName = scanner.nextLine();
				showMsgInConsoleAndLog("\nEnter domain name: ");
				String domainName = scanner.nextLine();
				// The account and role are checked before the password prompt, so only holders of
				// an admin role are asked for a password.
				if(DMUserHandler.isUserAccountAvailable(userName, domainName)) {
					long loginID = DMUserHandler.getLoginIdForUser(userName, domainName);
					String roleName = DMUserHandler.getRoleForUser(loginID);
					List<String> adminRoles = DMUserHandler.getAdminRoles();
					if(adminRoles.contains(roleName)) {
						showMsgInConsoleAndLog("\nEnter password: ");
						// readPassword reads without echo, and the value is passed only to the
						// validator.
						String password = String.valueOf(System.console().readPassword());
						isValid = passwordConfirmationUtil.validateADUser(userName, domainName, password);
						if(!isValid) {
							showMsgInConsoleAndLog("\nInvalid user details");
						}
					} else {
						// Joins the admin roles with "/": for [A, B] the builder holds "A/B/", and
						// deleteCharAt drops the trailing slash to give "Not a A/B user".
						StringBuilder admin = new StringBuilder();
						for(String role : adminRoles) {
							admin.append(role);
							admin.append("/");
						}
						admin.deleteCharAt(admin.length() - 1);
						showMsgInConsoleAndLog("\nNot a " + admin + " user");
					}			
				} else {
					showMsgInConsoleAndLog("\nUser not available.");
				}
				break;
			case 2:
				showMsgInConsoleAndLog("\nEnter user name: ");
					// Local accounts are looked up with a null domain and checked with
					// validateDCUser rather than the domain validator.
					userName = scanner.nextLine();
				if(DMUserHandler.isUserAccountAvailable(userName, null)) {
					long loginID = DMUserHandler.getLoginIdForUser(userName, null);
					String roleName = DMUserHandler.getRoleForUser(loginID);
					List<String> adminRoles = DMUserHandler.getAdminRoles();
					if(adminRoles.contains(roleName)) {
						showMsgInConsoleAndLog("\nEnter password: ");
						String password = String.valueOf(System.console().readPassword());
						isValid = passwordConfirmationUtil.validateDCUser(userName, password);
						if(!isValid) {
							showMsgInConsoleAndLog("\nInvalid user details");
						}
					} else {
						StringBuilder admin = new StringBuilder();
						for(String role : adminRoles) {
							admin.append(role);
							admin.append("/");
						}
						admin.deleteCharAt(admin.length() - 1);
						showMsgInConsoleAndLog("\nNot a " + admin + " user");
					}					
				} else {
					showMsgInConsoleAndLog("\nUser not available.");
				}
				break;
			default:
				showMsgInConsoleAndLog("\n Invalid Option!");
		}
		
		return isValid;
		
	}

	/**
	 * The probe name is resolved to PROBE_ID first, and the network details are asked for only
	 * when it exists. That ID and the new details then overwrite the first ProbeServerInfo row.
	 */
	private static void updateProbeServerInfo(){
		try {
			Scanner scanner = new Scanner(System.in);
			showMsgInConsoleAndLog("\nEnter Probe Server details");
			showMsgInConsoleAndLog("\nProbe Name(Case sensitive): ");
			String probeName = scanner.nextLine();
			String probeID = null;
			SelectQuery sq = new SelectQueryImpl(new Table("ProbeDetails"));
			sq.addSelectColumn(new Column("ProbeDetails", "*"));
			// Matches PROBE_NAME against the name exactly as typed, which is why the prompt says
			// it is case sensitive.
			sq.setCriteria(new Criteria(new Column("ProbeDetails", "PROBE_NAME"),probeName,0));
			DataObject dataObject = SyMUtil.getPersistence().get(sq);
			// An unknown name returns here, before any network details are read or any row is
			// touched.
			if(dataObject.isEmpty()){
				showMsgInConsoleAndLog("\nInvalid Probe name");
				return;
			}
			Row probeRow = dataObject.getFirstRow("ProbeDetails");
			if(probeRow != null){
				// Takes the PROBE_ID of the first matching row, as a string, for the
				// ProbeServerInfo update below.
				probeID = probeRow.get("PROBE_ID").toString();
			}
			
			showMsgInConsoleAndLog("\nIP address: ");
			String ipAddress = scanner.nextLine();
			showMsgInConsoleAndLog("\nHost Name: ");
			String hostName = scanner.nextLine();
			showMsgInConsoleAndLog("\nFQDN: ");
			String fqdn = scanner.nextLine();
			
			// No criteria are used: the whole table is read, and only its first row is rewritten.
			sq = new SelectQueryImpl(new Table("ProbeServerInfo"));
			sq.addSelectColumn(new Column("ProbeServerInfo", "*"));
			DataObject probeServerInfo = SyMUtil.getPersistence().get(sq);
			Row probeServerRow = probeServerInfo.getFirstRow("ProbeServerInfo");
			probeServerRow.set("PROBE_ID", probeID);
			probeServerRow.set("HOST", hostName);
			probeServerRow.set("FQDN_NAME", fqdn);
			probeServerRow.set("IPADDRESS", ipAddress);
			// updateRow only marks the row as changed in the DataObject; the update call on the
			// next line writes it to the database.
			probeServerInfo.updateRow(probeServerRow);
			SyMUtil.getPersistence().update(probeServerInfo);
			showMsgInConsoleAndLog("\nProbe Server details updated successfully!");
		} catch (Exception e) {
			// Any failure is logged with its stack trace and shown as a generic message, and
			// control returns to main, which stops the database.
			logger.log(Level.SEVERE, "Exception while updating probe server info row", e);
			showMsgInConsoleAndLog("\nUnable to update Probe Server details. Kindly contact support!");
		}
	}

	/**
	 * Reads the IP address, host name and FQDN, in that order, and writes them over the first row
	 * of SummaryServerInfo. No row is selected by key, and failures are handled the same way as in
	 * updateProbeServerInfo.
	 */
	private static void updateSummaryServerInfo(){
		try {
			Scanner scanner = new Scanner(System.in);
			showMsgInConsoleAndLog("\nEnter Summary Server details");
			showMsgInConsoleAndLog("\nIP address: ");
			String ipAddress = scanner.nextLine();
			showMsgInConsoleAndLog("\nHost Name: ");
			String hostName = scanner.nextLine();
			showMsgInConsoleAndLog("\nFQDN: ");
			String fqdn = scanner.nextLine();
			
			SelectQuery sq = new SelectQueryImpl(new Table("SummaryServerInfo"));
			sq.addSelectColumn(new Column("SummaryServerInfo", "*"));
			DataObject summaryServerInfo = SyMUtil.getPersistence().get(sq);
			Row summaryServerRow = summaryServerInfo.getFirstRow("SummaryServerInfo");
			summaryServerRow.set("HOST", hostName);
			summaryServerRow.set("FQDN_NAME", fqdn);
			summaryServerRow.set("IPADDRESS", ipAddress);
			summaryServerInfo.updateRow(summaryServerRow);
			SyMUtil.getPersistence().update(summaryServerInfo);
			showMsgInConsoleAndLog("\nSummary Server details updated successfully!");
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception while updating summary server info row", e);
			showMsgInConsoleAndLog("\nUnable to update Summary Server details. Kindly contact support!");
		}
	}
}
