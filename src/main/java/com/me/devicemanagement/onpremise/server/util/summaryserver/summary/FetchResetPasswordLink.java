package com.me.devicemanagement.onpremise.server.util.summaryserver.summary;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.StandAlonePersistence;
import com.adventnet.persistence.cache.CacheManager;
import com.adventnet.persistence.cache.CacheRepository;
import com.adventnet.persistence.cache.CacheRepositoryImpl;
import com.adventnet.tools.prevalent.ConsoleOut;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.devicemanagement.onpremise.start.util.DCLogUtil;
import com.me.devicemanagement.onpremise.tools.backuprestore.util.BackupRestoreUtil;
import com.me.ems.framework.common.api.utils.APIException;
import com.me.ems.onpremise.uac.api.v1.service.factory.UserAccountService;
import com.me.ems.onpremise.uac.core.CoreUserUtil;
import com.me.ems.onpremise.uac.factory.UacFactoryProvider;

import java.io.File;
import java.util.Arrays;
import java.util.Map;
import java.util.Properties;
import java.util.Scanner;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FetchResetPasswordLink extends StandAlonePersistence {
    private static Logger logger = Logger.getLogger(FetchResetPasswordLink.class.getName());
    public FetchResetPasswordLink() {
        initDBMigrationLog();
        BackupRestoreUtil.setDBHome();
        showMsgInConsoleAndLog("\nInitializing DB Connection. Please wait...");
    }

    @Override
    public void startServer() throws Exception {
        super.startServer();
    }

    private static void showMsgInConsoleAndLog(String msg) {
        ConsoleOut.println(msg);
        logger.log(Level.INFO, msg);
    }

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

    private static void initializeCache() {
        CacheRepository cacheRepository = new CacheRepositoryImpl();
        cacheRepository.initialize(-1, true);
        cacheRepository.setCloningStatus(false);
        cacheRepository.setCachingStatus(true);
        CacheManager.setCacheRepository(cacheRepository);
    }

    public static void main(String[] args) throws Exception {
        // The role is checked before the object is built, so on any other role the process exits
        // without opening a database connection.
        if (!SyMUtil.isSummaryServerOP()) {
            showMsgInConsoleAndLog("\n Unsupported Action Kindly Contact Support");
            System.exit(0);
        }
        try {
            FetchResetPasswordLink fetchResetPasswordLink = new FetchResetPasswordLink();
            initializeCache();
            fetchResetPasswordLink.startServer();
            // Starting at 0 makes the loop run at least once; only option 2 ends it.
            int option = 0;
            while(option != 2) {
                showMsgInConsoleAndLog("\n------------------------------------------------------------------------ ");
                showMsgInConsoleAndLog("\n1.Get reset password link ");
                showMsgInConsoleAndLog("\n2.Exit ");
                showMsgInConsoleAndLog("\nEnter your option: ");
                Scanner scanner = new Scanner(System.in);
                // nextInt throws InputMismatchException on non-numeric input. main catches it,
                // which ends the tool and stops the database.
                option = scanner.nextInt();
                switch (option){
                    case 1:
                        fetchResetLink();
                        break;
                    case 2:
                        break;
                    default:
                        showMsgInConsoleAndLog("\n Invalid Option!");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            new StandAlonePersistence().stopDB();
        }
        System.exit(0);
    }

    /**
     * Returns the LOGIN_ID only when the name and domain match and the user is ACTIVE in
     * AaaUserStatus with account status "0" in AaaAccountStatusExtn. It returns null when nothing
     * matches or any exception occurs, and fetchResetLink reports both cases as a missing or
     * inactive user.
     */
    private static Long getLoginIdForUser(String userName, String domainName) {
        Long loginID = null;
        try {
            Criteria criteria = new Criteria(new Column("AaaLogin", "NAME"), userName, 0,false);
            criteria = criteria.and(new Criteria(new Column("AaaLogin", "DOMAINNAME"), domainName, 0,false));
            Criteria activeCriteria = new Criteria(Column.getColumn("AaaUserStatus", "STATUS"),"ACTIVE",0,false);
            activeCriteria = activeCriteria.and(new Criteria(Column.getColumn("AaaAccountStatusExtn", "STATUS"), "0",0));
            criteria = criteria.and(activeCriteria);
            SelectQuery selectQuery = new SelectQueryImpl(new Table("AaaLogin"));
            // AaaLogin is joined to AaaUserStatus by USER_ID and to AaaAccount by LOGIN_ID, and
            // AaaAccount is joined to AaaAccountStatusExtn by ACCOUNT_ID, so that both status
            // columns in the criteria can be reached.
            Join userStatusJoin = new Join("AaaLogin", "AaaUserStatus", new String[]{"USER_ID"}, new String[]{"USER_ID"}, 2);
            Join accountJoin = new Join("AaaLogin", "AaaAccount", new String[]{"LOGIN_ID"}, new String[]{"LOGIN_ID"}, 2);
            Join accountStatusExtnJoin = new Join("AaaAccount", "AaaAccountStatusExtn", new String[]{"ACCOUNT_ID"}, new String[]{"ACCOUNT_ID"}, 2);
            selectQuery.addJoin(userStatusJoin);
            selectQuery.addJoin(accountJoin);
            selectQuery.addJoin(accountStatusExtnJoin);
            selectQuery.addSelectColumn(new Column("AaaLogin", "LOGIN_ID"));
            selectQuery.setCriteria(criteria);
            DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
            // An empty result may hold no AaaLogin table at all, so this is checked before reading
            // the first row.
            if (dataObject.containsTable("AaaLogin")) {
                Row row = dataObject.getFirstRow("AaaLogin");
                if (row != null && row.get("LOGIN_ID") != null) {
                    loginID = (Long) row.get("LOGIN_ID");
                }
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Error occured while checking user account status",e);
        }
        return loginID;
    }

    private static void fetchResetLink() {
        Scanner scanner = new Scanner(System.in);
        showMsgInConsoleAndLog("\nEnter user name (domainName\\userName) :");
        String loginNameWithDomain = scanner.nextLine();
        // The regex "\\\\" splits on one literal backslash. "local\admin" gives [local, admin].
        // "admin" gives one part, "a\b\c" gives three, and "dom\" gives only [dom] because
        // trailing empty strings are dropped; each of these is asked again.
        String[] names = loginNameWithDomain.split("\\\\");
        while(names.length!=2) {
            showMsgInConsoleAndLog("\nImproper format.");
            showMsgInConsoleAndLog("\nEnter user name:(domainName\\userName)");
            loginNameWithDomain = scanner.nextLine();
            names = loginNameWithDomain.split("\\\\");
        }
        // Both parts are lowercased before the lookup.
        String loginName = names[1].toLowerCase();
        String domainName = names[0].toLowerCase();
        // "Local" in any case maps to "-", which is the domain value looked up for local accounts.
        domainName = domainName.equalsIgnoreCase("Local")?"-":domainName;
        Long loginId = getLoginIdForUser(loginName,domainName);
        if(loginId != null){
            try {
                showMsgInConsoleAndLog("\nEnter user mailId:");
                String mailId = scanner.nextLine();
                DataObject userDO = CoreUserUtil.getUserDetails(loginId);
                Row contactInfoRow = userDO.getRow("AaaContactInfo");
                // Without a stored email address there is nothing to check the typed one against,
                // so the flow stops here.
                if (contactInfoRow == null || contactInfoRow.get("EMAILID") == null) {
                    showMsgInConsoleAndLog("\nUnable to fetch user details");
                    return;
                }
                // equals compares exactly, case included, and the loop keeps reading lines until
                // one matches the stored EMAILID.
                while(!mailId.equals(contactInfoRow.get("EMAILID").toString())){
                    String invalidMail = "Invalid email id. Try with correct email id given for the user "+loginName;
                    showMsgInConsoleAndLog(invalidMail);
                    mailId = scanner.nextLine();
                }
                showMsgInConsoleAndLog("\nFetching password reset link...");
                UserAccountService userAccountService = UacFactoryProvider.getUserAccountServiceObject();
                Map<String, Object> tokenDetails = userAccountService.getTokenDetails(loginId);
                // The link is taken from the "token" entry of the service's map; when that entry
                // is null, the user is told that no link has been generated.
                String resetPwdLink = (String)tokenDetails.get("token");
                if(resetPwdLink != null) {
                    // The reset link is a secret, so it is shown on the console only and kept out of the log
                    ConsoleOut.println("\nUse this link to reset password:\n" + resetPwdLink);
                } else {
                    showMsgInConsoleAndLog("\nReset password link not generated yet\n");
                }
            } catch (APIException ex) {
                showMsgInConsoleAndLog("Unable to fetch link");
                // Three groups of error codes get specific messages; any other code shows only
                // "Unable to fetch link". The log line holds the error message and stack trace,
                // not a link.
                String errCode = ex.getErrorCode();
                if(errCode.equals("UAC017")){
                    showMsgInConsoleAndLog("No link found for the user");
                } else if(errCode.equals("UAC011") || errCode.equals("UAC014")){
                    showMsgInConsoleAndLog("Link Expired");
                } else if(errCode.equals("GENERIC0005")){
                    showMsgInConsoleAndLog("An Internal Error occurred, try again later.");
                }
                String logMessage = ex.getErrorMsg()+"\n"+ Arrays.toString(ex.getStackTrace());
                logger.log(Level.WARNING,logMessage);
            } catch (DataAccessException e) {
                // Only the stack trace is logged, and the user sees the same message as for a
                // missing contact row.
                logger.log(Level.WARNING,Arrays.toString(e.getStackTrace()));
                showMsgInConsoleAndLog("\nUnable to fetch user details");
            }
        } else {
            showMsgInConsoleAndLog("\nUser does not exist or not active. Verify the user name.");
        }
    }
}
