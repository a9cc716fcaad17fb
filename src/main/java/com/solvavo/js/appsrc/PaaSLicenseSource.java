/*
 * Supplies a JavaScript program, held in Java string literals, that tracks app sessions for
 * license usage reporting. getSourceName gives a fixed label and getSource gives the script text.
 * When evaluated, the script defines session-ID, user-ID and change-listener helpers on a shared
 * license object, then calls startLicenseService. That call wraps the app-callback,
 * app-initialization and service-invoke APIs, so outgoing requests carry tracking parameters and
 * launches or returns from background post a session record to an IST URL. State is shared through
 * device data-store keys such as konyUUID, konyUserID, konyLastAccessTime and
 * konyOfflineAccessData, and through the script variable holding the current session ID.
 */
package com.solvavo.js.appsrc;

/**
 * Overrides the two accessors of KonyJavaScriptSource and holds no fields. In the script,
 * captureKonyLicenseUsage posts only when a new session is due. With a stored last-access time,
 * the gap is compared against 1800000 ms (30 minutes) unless newLaunch is true. A return to
 * foreground 10 minutes after backgrounding gives 600000 < 1800000, so nothing is sent. After 45
 * minutes it gives 2700000, which clears konyLastAccessTime and, off thinclient, konyUUID.
 * appendLicenseTrackingKeys("session") then finds no stored UUID, and checkAndCreateSession makes
 * and saves a fresh one before the post.
 */
public class PaaSLicenseSource extends KonyJavaScriptSource{

	/**
	 * Returns a constant label with no side effects, so repeated calls always agree. The script
	 * has a matching rule for stored user IDs. setUserID called with fromLoginFlag false or
	 * missing sets userIDFromLicenseFlag to "true" and saves the ID. A later call with
	 * fromLoginFlag true then returns early and cannot overwrite that ID. Both saving paths notify
	 * every registered listener with the current sessionId and, when present, userId.
	 */
	@Override
	public String getSourceName() {
		// The label is the class's simple name written as a literal, so renaming the class leaves
		// it unchanged.
		return "PaaSLicenseSource";
	}

	/**
	 * Builds a new two-element array on each call. The split between the elements falls inside the
	 * body of setAppInitializationEventsOverride, so neither element is complete script alone;
	 * only the two joined in order form whole functions. The script ends by calling
	 * startLicenseService. Off thinclient, that call seals and freezes the license object, so
	 * later writes to its properties are ignored in sloppy mode and throw a TypeError in strict
	 * mode. Failed or non-zero IST replies raise konyOfflineSessionsCount by one per call,
	 * starting at 1, and stop once it reaches 500. A 504 reply clears the offline data and count
	 * instead.
	 */
	@Override
	public String[] getSource() {
	// Example of the IST URL when isturlbase is unset and the secure URL is "base/ctx/mwservlet"
	// on a non-thinclient device. The last "mwservlet" match leaves an empty remainder with no
	// letters or digits, so the URL is cut to "base/ctx/" and becomes "base/ctx/IST". On
	// thinclient, a regex strips a trailing "mwservlet" plus any slashes before "IST" is appended.
	// generateUUID joins the epoch milliseconds with three four-digit hex groups. (1+r)*0x10000|0
	// lies between 65536 and 131071, i.e. five hex digits that start with "1", and substring(1)
	// drops that "1". createSession cancels the previous konyLicenseTimeoutN timer before
	// scheduling the next one under N+1.
	return	new String[] {
				"/*\n" +
				" *\n" +
				" *  File      : license.js\n" +
				" *  Version   : 8.2.0.1\n" +
				" *  TimeStamp : 29-03-2018 10:39:55 IST\n" +
				" *\n" +
				" */\n" +
				"\n" +
				"kony.license = {};\n" +
				"var appConfig = undefined;\n" +
				"kony.license.disableMetricReporting = function() {\n" +
				"    kony.ds.save([\"true\"], \"LicenseDisableFlag\");\n" +
				"}\n" +
				"\n" +
				"kony.licensevar = {};\n" +
				"kony.licensevar.didAppWentInBackground = false;\n" +
				"kony.license.timeoutValue = 14400 ;\n" +
				"kony.licensevar.currentSessionId = \"\";\n" +
				"kony.licensevar.changeHandlers = [];\n" +
				"kony.licensevar.isLicenseUrlAvailable = true;\n" +
				"\n" +
				"kony.license.isLicenseUrlAvailable = function() {\n" +
				"    return kony.licensevar.isLicenseUrlAvailable;\n" +
				"}\n" +
				"\n" +
				"kony.license.setIsLicenseUrlAvailable = function(value) {\n" +
				"    kony.licensevar.isLicenseUrlAvailable = value;\n" +
				"}\n" +
				"\n" +
				"kony.license.getSessionId = function() {\n" +
				"    return kony.licensevar.currentSessionId;\n" +
				"}\n" +
				"\n" +
				"kony.license.registerChangeListener = function(changeHandler) {\n" +
				"\n" +
				"    if (!changeHandler) {\n" +
				"        return;\n" +
				"    }\n" +
				"    // We give the initial values once\n" +
				"    var changes = {};\n" +
				"    var userId = kony.ds.read(\"konyUserID\");\n" +
				"    changes[\"sessionId\"] = kony.licensevar.currentSessionId;\n" +
				"    if (userId != undefined && userId[0] != undefined && userId[0]!=null) {\n" +
				"        changes[\"userId\"] = userId[0];\n" +
				"    }\n" +
				"    changeHandler(changes);\n" +
				"\n" +
				"    // Add to my listeners\n" +
				"    kony.licensevar.changeHandlers.push(changeHandler);\n" +
				"};\n" +
				"\n" +
				"kony.license.notifyChangesToListeners = function() {\n" +
				"    for (var i = 0; i < kony.licensevar.changeHandlers.length; i++) {\n" +
				"        var changes = {};\n" +
				"        var userId = kony.ds.read(\"konyUserID\");\n" +
				"        changes[\"sessionId\"] = kony.licensevar.currentSessionId;\n" +
				"        if (userId != undefined && userId[0] != undefined && userId[0]!=null) {\n" +
				"            changes[\"userId\"] = userId[0];\n" +
				"        }\n" +
				"        var changeHandler = kony.licensevar.changeHandlers[i];\n" +
				"        changeHandler(changes);\n" +
				"    }\n" +
				"};\n" +
				"\n" +
				"/*\n" +
				" *  Name      : kony.license.startLicenseService\n" +
				" *  Author    : None\n" +
				" *  Purpose   : Single global function which contains definitions of all required functions for session tracking.\n" +
				" */\n" +
				"kony.license.startLicenseService = function() {\n" +
				"        \"use strict\";\n" +
				"        var deviceInfo = kony.os.deviceInfo();\n" +
				"        kony.print(\"startLicenseService deviceInfo \" + JSON.stringify(deviceInfo));\n" +
				"        /*\n" +
				"         *  Name      : getLicenseUrl\n" +
				"         *  Author    : None\n" +
				"         *  Purpose   : Internal function to get the appropriate IST url for session calls\n" +
				"         */\n" +
				"\n" +
				"        function getLicenseUrl() {\n" +
				"            var url = \"\";\n" +
				"            if (appConfig.isturlbase) {\n" +
				"                url = appConfig.isturlbase + \"/IST\";\n" +
				"            } else if (appConfig.secureurl) {\n" +
				"                url = getFromServerUrl(appConfig.secureurl, \"IST\");\n" +
				"            } else if (appConfig.url) {\n" +
				"                url = getFromServerUrl(appConfig.url, \"IST\");\n" +
				"            }\n" +
				"            return url;\n" +
				"        }\n" +
				"\n" +
				"       \n" +
				"        /*\n" +
				"         *  Name      : getFromServerUrl\n" +
				"         *  Author    : None\n" +
				"         *  Purpose   : Helper method to form a proper url\n" +
				"         */\n" +
				"\n" +
				"        function getFromServerUrl(url, path) {\n" +
				"            if (!url) {\n" +
				"                return null;\n" +
				"            }\n" +
				"            // ServerURL for non-mf has /mwservlet appended after the context path.\n" +
				"            // We need to remove it to get the base server url\n" +
				"            kony.print(\"Entering into getfromserverurl when IST-base url is not defined\");\n" +
				"            if (deviceInfo.name === \"thinclient\") {\n" +
				"                url = url.replace(/mwservlet\\/*$/i, \"\");\n" +
				"                return url + path;\n" +
				"            } else {\n" +
				"                var exactSubString = url.match(/mwservlet/i);\n" +
				"                var newUrl = null;\n" +
				"                if (exactSubString) {\n" +
				"                    var exactSubStringLength = \"mwservlet\".length;\n" +
				"                    var lastSubStringIndex = url.lastIndexOf(exactSubString);\n" +
				"                    var subString = url.slice(0, lastSubStringIndex);\n" +
				"                    var index = (lastSubStringIndex + exactSubStringLength);\n" +
				"                    var subString2 = url.slice(index, url.length);\n" +
				"                    var has = /[a-zA-Z0-9]/.test(subString2);\n" +
				"                    if (!has) {\n" +
				"                        newUrl = subString;\n" +
				"                    } else {\n" +
				"                        newUrl = url;\n" +
				"                    }\n" +
				"                } else {\n" +
				"                    newUrl = url;\n" +
				"                }\n" +
				"                return newUrl + path;\n" +
				"            }\n" +
				"        }\n" +
				"\n" +
				"        function getApplicationType(name) {\n" +
				"            if (name === \"thinclient\") {\n" +
				"                return \"spa\";\n" +
				"            }\n" +
				"            var appMode = kony.application.getApplicationMode();\n" +
				"            if (appMode === constants.APPLICATION_MODE_NATIVE) {\n" +
				"                return \"native\";\n" +
				"            } else if (appMode === constants.APPLICATION_MODE_HYBRID) {\n" +
				"                return \"hybrid\";\n" +
				"            } else if (appMode === constants.APPLICATION_MODE_WRAPPER) {\n" +
				"                return \"mixedmode\";\n" +
				"            } else {\n" +
				"                return \"\";\n" +
				"            }\n" +
				"        }\n" +
				"\n" +
				"        /*\n" +
				"         *  Name      : kony.setUserID\n" +
				"         *  Author    : None\n" +
				"         *  Purpose   : Stores the userID in device local, once set.\n" +
				"         */\n" +
				"\n" +
				"        kony.setUserID = function(userId,fromLoginFlag) {\n" +
				"\t\t\tif(fromLoginFlag == undefined || fromLoginFlag == null){\n" +
				"\t\t\t\tfromLoginFlag = false;\n" +
				"\t\t\t}\n" +
				"            var user = new Array;\n" +
				"            user.push(userId);\n" +
				"            var userIDflagGet = kony.ds.read(\"userIDFromLicenseFlag\");\n" +
				"            if((userIDflagGet[0] == \"true\") && fromLoginFlag) {\n" +
				"                return;\n" +
				"            }\n" +
				"            if(!fromLoginFlag) {\n" +
				"                var userIDflagSet = new Array;\n" +
				"                userIDflagSet.push(\"true\");\n" +
				"                kony.ds.save(userIDflagSet,\"userIDFromLicenseFlag\");\n" +
				"            }\n" +
				"            kony.ds.save(user, \"konyUserID\");\n" +
				"            kony.license.notifyChangesToListeners();\n" +
				"        }\n" +
				"\n" +
				"        kony.license.generateUUID = function() {\n" +
				"                var S4 = function() {\n" +
				"                    return (((1 + Math.random()) * 0x10000) | 0).toString(16).substring(1);\n" +
				"                };\n" +
				"                return (new Date().getTime() + '-' + S4() + '-' + S4() + '-' + S4());\n" +
				"        }\n" +
				"        /*\n" +
				"         *  Name      : kony.license.isCloud\n" +
				"         *  Author    : None\n" +
				"         *  Purpose   : Returns true if it is cloud enviroment, else returns false.\n" +
				"         */\n" +
				"        kony.license.isCloud = function() {\n" +
				"                kony.print(\"isCloud...\");\n" +
				"                //starting 6.0 the licensing approach is also applicable for On-Prem customers.Hence the license usage posting \n" +
				"                //will be enabled for on-prem customers as well. So removing the check for the Kony Cloud URLs.\n" +
				"\n" +
				"                var isLicenseEnabled = true;\n" +
				"                var LicenseCheck = kony.ds.read(\"LicenseDisableFlag\");\n" +
				"                if (LicenseCheck && (LicenseCheck[0] === \"true\" || LicenseCheck === \"true\" ))  {\n" +
				"                    isLicenseEnabled = false;\n" +
				"                }\n" +
				"                if (kony.license.isLicenseUrlAvailable() === false) {\n" +
				"                    isLicenseEnabled = false;\n" +
				"                }\n" +
				"                return isLicenseEnabled;\n" +
				"        }\n" +
				"\n" +
				"        /*\n" +
				"         *  Name      : kony.license.getCurrentDateTime\n" +
				"         *  Author    : None\n" +
				"         *  Purpose   : Returns current date and time details in required string format for service input.\n" +
				"         */\n" +
				"        kony.license.getCurrentDateTime = function() {\n" +
				"                kony.print(\"getCurrentDateTime..\");\n" +
				"                var nowDate, month, formatDate;\n" +
				"                nowDate = new Date();\n" +
				"                month = new Date().getUTCMonth() + 1;\n" +
				"                formatDate = ((\"00\" + nowDate.getUTCFullYear()).slice(-4)) + \"-\" + ((\"00\" + month).slice(-2)) + \"-\" + ((\"00\" + nowDate.getUTCDate()).slice(-2)) + \" \" + ((\"00\" + nowDate.getUTCHours()).slice(-2)) + \":\" + ((\"00\" + nowDate.getUTCMinutes()).slice(-2)) + \":\" + ((\"00\" + nowDate.getUTCSeconds()).slice(-2));\n" +
				"                return formatDate;\n" +
				"        }\n" +
				"\n" +
				"        /*\n" +
				"         *  Name      : kony.license.appendLicenseTrackingKeys\n" +
				"         *  Author    : None\n" +
				"         *  Purpose   : Returns input object after appending the required tracking keys for provided input object.\n" +
				"         */\n" +
				"\n" +
				"        kony.license.appendLicenseTrackingKeys = function(requestType,reportData) {\n" +
				"                kony.print(\"appendLicenseTrackingKeys deviceinfo ---> \" + JSON.stringify(deviceInfo));\n" +
				"                var inputParams = {};\n" +
				"                 if (kony.license.isCloud() === true) {\n" +
				"                    inputParams.plat = deviceInfo.name;\n" +
				"                    if (typeof(kony.sdk) !== \"undefined\"){\n" +
				"                        inputParams.chnl = kony.sdk.getChannelType();\n" +
				"                        inputParams.did = kony.sdk.getDeviceId();\n" +
				"                        inputParams.plat = kony.sdk.getPlatformName();    \n" +
				"                    }\n" +
				"                    else{\n" +
				"                        //In absense of sdk [ MFSDK-2377 ],since for 7.0 viz we do not package SDK, so sdk namespace won't be available\n" +
				"                        //We should be okay with this hardcoding because in absence of SDK, IST call also doesn't make sense\n" +
				"                        //We are making this fix just for Backward compatibility of Viz Starter 7.0 Apps.\n" +
				"                        inputParams.chnl = \"fpApp\";\n" +
				"                        inputParams.did = \"fp-\"+kony.license.generateUUID();\n" +
				"                        inputParams.plat = \"fp\";\n" +
				"                    }\n" +
				"                    \n" +
				"                    inputParams.aid = appConfig.appId;\n" +
				"                    inputParams.aver = appConfig.appVersion;\n" +
				"                    inputParams.aname = appConfig.appName;\n" +
				"                    //adding mfaid, mfaname if konyref is available.\n" +
				"                    if (typeof konyRef !== \"undefined\" && konyRef != null && konyRef.mainRef) {\n" +
				"                        inputParams.mfaid = konyRef.mainRef.appId;\n" +
				"                        inputParams.mfbaseid = konyRef.mainRef.baseId;\n" +
				"                        inputParams.mfaname = konyRef.mainRef.name;\n" +
				"                    }\n" +
				"                    if (kony.application.getCurrentForm()) {\n" +
				"                        var fid = kony.application.getCurrentForm().id;\n" +
				"                        if (fid) {\n" +
				"                            inputParams.fid = fid;\n" +
				"                        }\n" +
				"                    }\n" +
				"                    inputParams.atype = getApplicationType(deviceInfo.name);\n" +
				"                    inputParams.os = deviceInfo.version;\n" +
				"                    inputParams.stype = \"b2c\";\n" +
				"                    inputParams.dm = deviceInfo.model;\n" +
				"                    inputParams.ua = kony.os.userAgent();\n" +
				"\n" +
				"                    var userId = kony.ds.read(\"konyUserID\");\n" +
				"                    if (userId !== undefined && userId !== null && userId.length > 0) {\n" +
				"                        inputParams.kuid = userId[0];\n" +
				"                    } else {\n" +
				"                        inputParams.kuid = \"\";\n" +
				"                    }\n" +
				"                    if (requestType === \"session\") {\n" +
				"                        //Getting the offline access time details and passing as input to service\n" +
				"                        kony.license.checkAndCreateSession();\n" +
				"                        var uuid = kony.licensevar.currentSessionId;\n" +
				"                        var offlineData = kony.ds.read(\"konyOfflineAccessData\");\n" +
				"                        if (offlineData === undefined || offlineData === null) {\n" +
				"                            offlineData = new Array();\n" +
				"                        }\n" +
				"                        var currentSession = new Array();\n" +
				"                        currentSession.push(uuid);\n" +
				"                        currentSession.push(kony.license.getCurrentDateTime());\n" +
				"                        offlineData.push(currentSession);\n" +
				"                        kony.ds.save(offlineData, \"konyOfflineAccessData\");\n" +
				"                        if (offlineData === undefined || offlineData === null) {\n" +
				"                            inputParams.launchDates = currentSession;\n" +
				"                        } else {\n" +
				"                            inputParams.launchDates = offlineData;\n" +
				"                        }\n" +
				"                        inputParams.svcid = \"RegisterKonySession\";\n" +
				"                        kony.print(\"---------->LaunchDates : \" + inputParams.launchDates);\n" +
				"                    } else {\n" +
				"                        var uuid = kony.ds.read(\"konyUUID\");\n" +
				"                        if (uuid !== undefined && uuid !== null && uuid.length > 0) {\n" +
				"                            inputParams.rsid = uuid[0];\n" +
				"                        } else {\n" +
				"                            inputParams.rsid = kony.license.generateUUID().toString();\n" +
				"                        }\n" +
				"                    }\n" +
				"                }\n" +
				"                kony.print(\"input params in appendLicenseTrackingKeys are \" + JSON.stringify(inputParams));\n" +
				"                return inputParams;\n" +
				"            \n" +
				"        }\n" +
				"\n" +
				"        /*\n" +
				"         *  Name      : kony.license.checkAndCreateSession\n" +
				"         *  Author    : None\n" +
				"         *  Purpose   : creates a new session (if session is not created).\n" +
				"         */\n" +
				"        kony.license.checkAndCreateSession = function() {\n" +
				"                kony.print(\"check and create session..\");\n" +
				"                var uuid = kony.ds.read(\"konyUUID\");\n" +
				"                if (uuid !== undefined && uuid !== null && uuid.length > 0) {\n" +
				"                   kony.licensevar.currentSessionId = uuid[0];\n" +
				"                } else {\n" +
				"                   kony.license.createSession();\n" +
				"                } \n" +
				"        }\n" +
				"\n" +
				"        /*\n" +
				"         *  Name      : kony.license.createSession\n" +
				"         *  Author    : None\n" +
				"         *  Purpose   : creates a new session (if session is not created) and sets the counter for 4hrs to call IST.\n" +
				"         */\n" +
				"        var sdkTimerCounter = 0 ;\n" +
				"        kony.license.createSession = function() {\n" +
				"            //In case of first app laucn the sdkTimerCounter would be 0 , so we don't need to cancel the uncommenced timer\n" +
				"            if(sdkTimerCounter != 0) {\n" +
				"                try{\n" +
				"                    kony.timer.cancel(\"konyLicenseTimeout\"+(sdkTimerCounter-1));\n" +
				"                } catch(erObj) {\n" +
				"                    kony.print(\"the error object while cancelling the timer is\"+ erObj);\n" +
				"                }\n" +
				"            }\n" +
				"            var uuid = new Array();\n" +
				"            kony.licensevar.currentSessionId = kony.license.generateUUID().toString();\n" +
				"            uuid.push(kony.licensevar.currentSessionId);\n" +
				"            kony.ds.save(uuid, \"konyUUID\");\n" +
				"            kony.license.notifyChangesToListeners();\n" +
				"            kony.timer.schedule((\"konyLicenseTimeout\"+(sdkTimerCounter++)),kony.license.sendNewIST,kony.license.timeoutValue,false);\n" +
				"        }\n" +
				"\n" +
				"            \n" +
				"        kony.license.sendNewIST = function() {\n" +
				"            kony.license.createSession();\n" +
				"            kony.license.captureKonyLicenseUsage(true);           \n" +
				"        }\n" +
				"        \n" +
				"        /*\n" +
				"         *  Name      : kony.license.licenseUsageServiceSuccessCallback\n" +
				"         *  Author    : XY1000\n" +
				"         *  Purpose   : handles the success behaviour of IST call and clear the offline stored failed sid\n" +
				"         */\n" +
				"        kony.license.licenseUsageServiceSuccessCallback = function (result){\n" +
				"            if (result.opstatus === 0) {\n" +
				"                //If launchDetails are successfully logged at server. Removing offline access details.\n" +
				"                kony.ds.remove(\"konyOfflineAccessData\");\n" +
				"                kony.ds.remove(\"konyOfflineSessionsCount\");\n" +
				"            } else {\n" +
				"                //Storing offline access time details in case of network/service issues.\n" +
				"                var count, offlineCount;\n" +
				"                //Storing the offline sessions count.\n" +
				"                offlineCount = kony.ds.read(\"konyOfflineSessionsCount\");\n" +
				"                if (offlineCount === undefined || offlineCount === null || offlineCount.length < 1) {\n" +
				"                    offlineCount = new Array();\n" +
				"                    offlineCount.push(1);\n" +
				"                } else if (!(offlineCount[0] >= 500)) {\n" +
				"                    //Stop updating the count if greater than 500\n" +
				"                    count = offlineCount[0] + 1;\n" +
				"                    offlineCount[0] = count;\n" +
				"                }\n" +
				"                kony.ds.save(offlineCount, \"konyOfflineSessionsCount\");\n" +
				"            }\n" +
				"        }\n" +
				"\n" +
				"        /*\n" +
				"         *  Name      : kony.license.licenseUsageServiceFailureCallback\n" +
				"         *  Author    : XY1000\n" +
				"         *  Purpose   : handles the error behaviour of IST call and stores failed sid\n" +
				"         */\n" +
				"        kony.license.licenseUsageServiceFailureCallback = function(result)\n" +
				"        {\n" +
				"            if(result.httpStatusCode == \"504\" || (result.httpresponse && result.httpresponse.responsecode == \"504\"))\n" +
				"            {\n" +
				"                 //In timeout case, removing offline access details.\n" +
				"                 kony.ds.remove(\"konyOfflineAccessData\");\n" +
				"                 kony.ds.remove(\"konyOfflineSessionsCount\");\n" +
				"                 return;\n" +
				"            }\n" +
				"                //Storing offline access time details in case of network/service issues.\n" +
				"                var count, offlineCount;\n" +
				"                //Storing the offline sessions count.\n" +
				"                offlineCount = kony.ds.read(\"konyOfflineSessionsCount\");\n" +
				"                if (offlineCount === undefined || offlineCount === null || offlineCount.length < 1) {\n" +
				"                    offlineCount = new Array();\n" +
				"                    offlineCount.push(1);\n" +
				"                } else if (!(offlineCount[0] >= 500)) {\n" +
				"                    //Stop updating the count if greater than 500\n" +
				"                    count = offlineCount[0] + 1;\n" +
				"                    offlineCount[0] = count;\n" +
				"                }\n" +
				"                kony.ds.save(offlineCount, \"konyOfflineSessionsCount\");\n" +
				"            }\n" +
				"        /*\n" +
				"         *  Name      : kony.license.captureKonyLicenseUsage\n" +
				"         *  Author    : None\n" +
				"         *  Purpose   : Makes service call for session tracking if the app is built with cloud environment and last access is made 30 minutes ago.\n" +
				"         *              Sends required tracking keys for the service.\n" +
				"         */\n" +
				"        kony.license.captureKonyLicenseUsage = function(newLaunch) {\n" +
				"                kony.print(\"captureKonyLicenseUsage..\");\n" +
				"                //Count session only if the time difference between last access and current access is more than 1 minute (30 minutes)\n" +
				"                var nowDate, lastDate, diff, sessionURL;\n" +
				"                var timeCheck = 1800000;\n" +
				"                var isNewSession = true;\n" +
				"                if (newLaunch === undefined || newLaunch === null) {\n" +
				"                    newLaunch = false;\n" +
				"                } else if (newLaunch !== true) {\n" +
				"                    newLaunch = false;\n" +
				"                }\n" +
				"                if (kony.license.isCloud() === false) {\n" +
				"                    kony.print(\"Not Cloud\");\n" +
				"                    isNewSession = false;\n" +
				"                }\n" +
				"                if (kony.ds.read(\"konyLastAccessTime\") !== undefined && kony.ds.read(\"konyLastAccessTime\") !== null) {\n" +
				"                    nowDate = new Date();\n" +
				"                    lastDate = new Date(kony.ds.read(\"konyLastAccessTime\")[0]);\n" +
				"                    diff = nowDate.getTime() - lastDate.getTime();\n" +
				"                    if (diff < timeCheck && newLaunch === false) {\n" +
				"                        isNewSession = false;\n" +
				"                    } else {\n" +
				"                        kony.ds.remove(\"konyLastAccessTime\");\n" +
				"                        if (deviceInfo.name !== \"thinclient\") {\n" +
				"                            var uuid = kony.ds.read(\"konyUUID\");\n" +
				"                            if (uuid !== undefined && uuid !== null && uuid.length > 0) {\n" +
				"                                kony.ds.remove(\"konyUUID\");\n" +
				"                            }\n" +
				"                        }\n" +
				"                    }\n" +
				"                }\n" +
				"\n" +
				"                if (isNewSession === true) {\n" +
				"                    var input = {};\n" +
				"                    var options = {};\n" +
				"                    sessionURL = getLicenseUrl();\n" +
				"                    if (deviceInfo.name !== \"thinclient\") {\n" +
				"                        options[\"httpRequestOptions\"] = [];\n" +
				"                        options[\"httpRequestOptions\"][\"timeoutIntervalForRequest\"]=60;  \n" +
				"                    }\n" +
				"                    //kony.sdk can be undefined in case where sdk is absent in project eg.(fp apps of 7.x versions) or unable to load\n" +
				"                    if(typeof(kony.sdk) !== \"undefined\"){\n" +
				"                        var networkProvider = new konyNetworkProvider();\n" +
				"                        input.konyreportingparams = JSON.stringify(kony.license.appendLicenseTrackingKeys(\"session\"),null);\n" +
				"                        var headers = {\"Content-Type\": \"application/x-www-form-urlencoded\"};\n" +
				"                        options[\"disableIntegrity\"] = true;\n" +
				"                        if(sessionURL !== \"\"){\n" +
				"                            networkProvider.post(sessionURL, input, headers, kony.license.licenseUsageServiceSuccessCallback, kony.license.licenseUsageServiceFailureCallback, null,options);\n" +
				"                        }else{\n" +
				"                            kony.sdk.verifyAndCallClosure(kony.license.licenseUsageServiceFailureCallback, \"url cannot be null or empty\");\n" +
				"                        }\n" +
				"                    }\n" +
				"                }\n" +
				"        }\n" +
				"\n" +
				"        /*\n" +
				"         *  Name      : kony.license.backgroundTimeCapture\n" +
				"         *  Author    : None\n" +
				"         *  Purpose   : Stores the time stamp when app is sent to background.\n" +
				"         */\n" +
				"        kony.license.backgroundTimeCapture = function() {\n" +
				"                kony.print(\"backgroundTimeCapture..\");\n" +
				"                if (kony.license.isCloud() === true) {\n" +
				"                    var accessDetails = new Array();\n" +
				"                    accessDetails.push(new Date().toString());\n" +
				"                    kony.ds.save(accessDetails, \"konyLastAccessTime\");\n" +
				"                }\n" +
				"        }\n" +
				"\n" +
				"        /*\n" +
				"         *  Name      : kony.license.clearLastAccess\n" +
				"         *  Author    : None\n" +
				"         *  Purpose   : Clears last access details on the termination of app.\n" +
				"         */\n" +
				"        kony.license.clearLastAccess = function() {\n" +
				"                kony.print(\"clear last access..\");\n" +
				"                if (kony.license.isCloud() === true) {\n" +
				"                    kony.ds.remove(\"konyLastAccessTime\");\n" +
				"                }\n" +
				"        }\n" +
				"\n" +
				"        /*\n" +
				"         *  Name      : kony.license.setAppCallbacksOverride\n" +
				"         *  Author    : None\n" +
				"         *  Purpose   : Overrides the API setApplicationCallbacks. Prepends onforeground, onbackground and onappterminate events with required\n" +
				"         *              session tracking methods.\n" +
				"         */\n" +
				"        kony.license.setAppCallbacksOverride = function() {\n" +
				"                kony.print(\"setAppCallbacksOverride..\");\n" +
				"                var oldImplementation = kony.application.setApplicationCallbacks;\n" +
				"\n" +
				"                function newImplementation(eventsDefinition) {\n" +
				"                    if (kony.license.isCloud() === true) {\n" +
				"                        if (eventsDefinition !== undefined && eventsDefinition !== null) {\n" +
				"                            if (eventsDefinition.onforeground !== undefined && eventsDefinition.onforeground !== null) {\n" +
				"                                var userForeFunction = eventsDefinition.onforeground;\n" +
				"                                var newForeFunction = function() {\n" +
				"                                    if(kony.licensevar.didAppWentInBackground === true){\n" +
				"                                        kony.license.captureKonyLicenseUsage(false);\n" +
				"                                    }\n" +
				"                                    if (deviceInfo.name !== \"thinclient \" && typeof(kony.sync) !== \"undefined\") {\n" +
				"                                        kony.sync.isAppInBackground = false;\n" +
				"                                    }\n" +
				"                                    kony.licensevar.didAppWentInBackground = false;\n" +
				"                                    userForeFunction();\n" +
				"                                };\n" +
				"                                eventsDefinition.onforeground = newForeFunction;\n" +
				"                            }\n" +
				"                            if (eventsDefinition.onbackground !== undefined && eventsDefinition.onbackground !== null) {\n" +
				"                                var userBackFunction = eventsDefinition.onbackground;\n" +
				"                                var newBackFunction = function() {\n" +
				"                                    kony.licensevar.didAppWentInBackground = true;\n" +
				"                                    kony.license.backgroundTimeCapture();\n" +
				"                                    if (typeof(kony.sdk) !== \"undefined\" && typeof(kony.sdk.metric) !== \"undefined\") {\n" +
				"                                        kony.sdk.metric.saveInDS();\n" +
				"                                    }\n" +
				"                                    if (deviceInfo.name !== \"thinclient \" && typeof(kony.sync) !== \"undefined\") {\n" +
				"                                        kony.sync.isAppInBackground = true;\n" +
				"                                    }\n" +
				"                                    userBackFunction();\n" +
				"                                };\n" +
				"                                eventsDefinition.onbackground = newBackFunction;\n" +
				"                            }\n" +
				"                            if (eventsDefinition.onappterminate !== undefined && eventsDefinition.onappterminate !== null) {\n" +
				"                                var userTerminateFunction = eventsDefinition.onappterminate;\n" +
				"                                var newTerminateFunction = function() {\n" +
				"                                    kony.license.clearLastAccess();\n" +
				"                                    if (typeof(kony.sdk) !== \"undefined\" && typeof(kony.sdk.metric) !== \"undefined\") {\n" +
				"                                        kony.sdk.metric.saveInDS();\n" +
				"                                    }\n" +
				"                                    userTerminateFunction();\n" +
				"                                };\n" +
				"                                eventsDefinition.onappterminate = newTerminateFunction;\n" +
				"                            }\n" +
				"                        }\n" +
				"                    }\n" +
				"                    return oldImplementation(eventsDefinition);\n" +
				"                }\n" +
				"                kony.application.setApplicationCallbacks = newImplementation;\n" +
				"                if (deviceInfo.name !== \"thinclient \") {\n" +
				"                    var callbackEvents = {\n" +
				"                        onforeground: function() {},\n" +
				"                        onbackground: function() {},\n" +
				"                        onappterminate: function() {}\n" +
				"                    };\n" +
				"\n" +
				"                    kony.application.setApplicationCallbacks(callbackEvents);\n" +
				"                }\n" +
				"        }\n" +
				"\n" +
				"        /*\n" +
				"         *  Name      : kony.license.invokeServiceAsyncOverride\n" +
				"         *  Author    : None\n" +
				"         *  Purpose   : Overrides the API invokeServiceAsync. Appends tracking keys to the input param.\n" +
				"         */\n" +
				"        kony.license.invokeServiceAsyncOverride = function() {\n" +
				"                kony.print(\"invokeServiceAsyncOverride..\");\n" +
				"                var oldImplementation = kony.net.invokeServiceAsync;\n" +
				"\n" +
				"                function newImplementation(url, input, callback, config, requestType, reportData) {\n" +
				"                    if (kony.license.isCloud() === true) {\n" +
				"                        if (input === undefined || input === null) {\n" +
				"                            input = {};\n" +
				"                        }\n" +
				"                        if (input !== undefined && input !== null && !isGetRequest(input)) {\n" +
				"                            if (requestType !== undefined && requestType !== null) {\n" +
				"                                input.konyreportingparams = processKonyReportingParams(input.konyreportingparams, requestType, reportData);\n" +
				"                            } else {\n" +
				"                                input.konyreportingparams = processKonyReportingParams(input.konyreportingparams, null, null);\n" +
				"                            }\n" +
				"                        }\n" +
				"                    }\n" +
				"                    return oldImplementation(url, input, callback, config);\n" +
				"\n" +
				"                    function processKonyReportingParams(params, requestType, reportData) {\n" +
				"                        var params2 = kony.license.appendLicenseTrackingKeys(requestType, reportData);\n" +
				"                        if (!params) {\n" +
				"                            return JSON.stringify(params2);\n" +
				"                        } else {\n" +
				"                            try {\n" +
				"                                if (typeof(params) === \"string\") {\n" +
				"                                    params = JSON.parse(params);\n" +
				"                                }\n" +
				"                                for (var key in params2) {\n" +
				"                                    if (typeof(params[key]) === \"undefined\") {\n" +
				"                                        params[key] = params2[key];\n" +
				"                                    }\n" +
				"                                }\n" +
				"                                return JSON.stringify(params);\n" +
				"                            } catch (e) {\n" +
				"                                kony.print(\"unable to parse params \" + params);\n" +
				"                                return JSON.stringify(params2);\n" +
				"                            }\n" +
				"\n" +
				"\n" +
				"                        }\n" +
				"                    }\n" +
				"\n" +
				"                    function isGetRequest(inputParams) {\n" +
				"                        if (inputParams && inputParams.httpconfig && inputParams.httpconfig.method && inputParams.httpconfig.method === \"get\") {\n" +
				"                            return true;\n" +
				"                        }\n" +
				"                        return false;\n" +
				"                    }\n" +
				"                }\n" +
				"                kony.net.invokeServiceAsync = newImplementation;\n" +
				"        }\n" +
				"\n" +
				"        /*\n" +
				"         *  Name      : kony.license.invokeServiceSyncOverride\n" +
				"         *  Author    : None\n" +
				"         *  Purpose   : Overrides the API invokeServiceSync. Appends tracking keys to the input param.\n" +
				"         */\n" +
				"        kony.license.invokeServiceSyncOverride = function() {\n" +
				"                kony.print(\"invokeServiceSyncOverride..\");\n" +
				"                var oldImplementation = kony.net.invokeServiceSync;\n" +
				"\n" +
				"                function newImplementation(url, input, isblocking) {\n" +
				"                    if (kony.license.isCloud() === true) {\n" +
				"                        if (input === undefined || input === null) {\n" +
				"                            input = {};\n" +
				"                        }\n" +
				"                        if (input !== undefined && input !== null) {\n" +
				"                            input.konyreportingparams = JSON.stringify(kony.license.appendLicenseTrackingKeys(null));\n" +
				"                        }\n" +
				"                    }\n" +
				"                    return oldImplementation(url, input, isblocking);\n" +
				"                }\n" +
				"                kony.net.invokeServiceSync = newImplementation;\n" +
				"        }\n" +
				"\n" +
				"        /*\n" +
				"         *  Name      : kony.license.setAppInitializationEventsOverride\n" +
				"         *  Author    : None\n" +
				"         *  Purpose   : Overrides the API setApplicationInitializationEvents. Prepends postappinit event with required session tracking method.\n" +
				"         *              If postappinit is undefiend, sets postappinit with required session tracking method.\n" +
				"         */\n" +
				"        kony.license.setAppInitializationEventsOverride = function() {\n" +
				"                var oldImplementation = kony.application.setApplicationInitializationEvents;\n" +
				"                function newImplementation(eventsDefinition) {\n" +
				"                    kony.print(\"setApplicationInitializationEvents events \" + eventsDefinition);\n" +
				"                    if (kony.license.isCloud() === true) {\n" +
				"                        if (eventsDefinition !== undefined && eventsDefinition !== null) {\n" +
				"                            if (eventsDefinition.postappinit !== undefined && eventsDefinition.postappinit !== null) {\n" +
				"                                var userFunction = eventsDefinition.postappinit;\n" +
				"                                var newFunction = function() {\n" +
				"                                    kony.license.captureKonyLicenseUsage(true);\n" +
				"                                    var userForm = userFunction.apply(this,arguments);\n" +
				"                                    if (userForm !== undefined || userForm !== null) {\n" +
				"                                        return userForm;\n" +
				"                                    }\n" +
				"                                };\n" +
				"                                eventsDefinition.postappinit = newFunction;\n" +
				"                            } else {\n" +
				"                                var newFunction = function() {\n" +
				"                                    kony.license.captureKonyLicenseUsage(true);\n" +
				"                                };\n" +
				"                                eventsDefinition.postappinit = newFunction;\n" +
				"                            }\n" +
				"                        }\n" +
				"                    }\n" +
				"                    return oldImplementation(eventsDefinition);\n" +
				"                }\n" +
				"          ",
				"      kony.application.setApplicationInitializationEvents = newImplementation;\n" +
				"        }\n" +
				"        /*\n" +
				"         *  Name      : kony.license.apiOverride\n" +
				"         *  Author    : None\n" +
				"         *  Purpose   : Sets initial application callbacks. Calls the API overriding functions\n" +
				"         */\n" +
				"       kony.license.apiOverride =function() {\n" +
				"                kony.print(\"api override..\");\n" +
				"                //Overriding APIs\n" +
				"                if (deviceInfo.name !== \"thinclient\") {\n" +
				"                    kony.license.setAppCallbacksOverride();\n" +
				"                }\n" +
				"                kony.license.invokeServiceAsyncOverride();\n" +
				"                kony.license.invokeServiceSyncOverride();\n" +
				"                kony.license.setAppInitializationEventsOverride();\n" +
				"        }\n" +
				"\n" +
				"        kony.license.apiOverride();\n" +
				"        if (deviceInfo.name !== \"thinclient\") {\n" +
				"            Object.seal(kony.license);\n" +
				"            Object.freeze(kony.license);\n" +
				"        }\n" +
				"    \n" +
				"}\n" +
				"\n" +
				"\n" +
				"\n" +
				"function cloudSessionCallback() {\n" +
				"    kony.print(\"Cloud session timed out.\");\n" +
				"    kony.ds.remove(\"konyLastAccessTime\");\n" +
				"    kony.ds.remove(\"konyUUID\");\n" +
				"    kony.ds.remove(\"konyCustomReportData\");\n" +
				"    kony.ds.remove(\"konyOfflineAccessData\");\n" +
				"    kony.license.captureKonyLicenseUsage();\n" +
				"    kony.cloud.appevents.unregisterforidletimeout();\n" +
				"    kony.cloud.appevents.registerforidletimeout(30, cloudSessionCallback);\n" +
				"}\n" +
				"\n" +
				"kony.license.startLicenseService();"
			};
	}

}
