package tordalix.app.libs;

import com.mobile.chatting.GlobalApplication;

import tordalix.app.libs.settings.AppSettings;

/** The app with the settings of the library's store and push jobs (product ids, sender id, T store id). */
@AppSettings(
        getMarket = "google",
        getBuildMode = "release",
        getDebugHost = "127.0.0.1:18080",
        getReleaseHost = "127.0.0.1:18080",
        getApiPath = "/api",
        getSecureScheme = "http://",
        getAppKey = "local-app-key",
        getDebugServerHost = "127.0.0.1:18080",
        getServerHost = "127.0.0.1:18080",
        getAppCode = "spinchatgoogle",
        getUploadUrl = "upload",
        getSenderId = "100200300",
        getTstoreAppId = "OA00000001",
        getProductIds = {"coin_10", "coin_50"})
public class TordalixTestApplication extends GlobalApplication {
}
