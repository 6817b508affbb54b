/*
 * Registers the device for push messages once a user is authenticated. At startup it sets up the
 * repositories, Firebase and a Cognito credentials provider, opens a private preferences file and
 * loads the last saved endpoint ARN. Then register() takes the session token, asks Firebase for
 * the instance token and starts a background task. That task creates an SNS platform endpoint,
 * saves its ARN and passes it to the user repository. onCreate must run before register(), because
 * register() uses the preferences and the credentials provider.
 */
package jallevel.android.premiersoft.net.jallevel

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.os.AsyncTask
import android.text.TextUtils
import android.util.Log
import com.amazonaws.auth.CognitoCachingCredentialsProvider
import com.amazonaws.regions.Region
import com.amazonaws.regions.Regions
import com.amazonaws.services.sns.AmazonSNSClient
import com.amazonaws.services.sns.model.CreatePlatformEndpointRequest
import com.google.firebase.FirebaseApp
import com.google.firebase.iid.FirebaseInstanceId
import jallevel.android.premiersoft.net.jallevel.network.ApplicationLiveData
import jallevel.android.premiersoft.net.jallevel.repository.MainRepository
import jallevel.android.premiersoft.net.jallevel.repository.UserRepositoryKt

class JallevelAplication : Application() {

    internal lateinit var sharedPreferences: SharedPreferences

    private lateinit var credentialsProvider: CognitoCachingCredentialsProvider

    /**
     * Authentication token copied in register() and sent as the endpoint's custom user data.
     */
    internal var token: String? = null

    /**
     * Last known endpoint ARN, or empty when none has been saved; the background task uses it as
     * its fallback.
     */
    internal var arn: String = ""

    companion object {

        val ENDPOINT_ARN_KEY = "ENDPOINT_ARN_KEY"
    }


    override fun onCreate() {
        super.onCreate()

        MainRepository.init(this)
        ApplicationLiveData.get().setApplication(this)

        FirebaseApp.initializeApp(this)

        credentialsProvider = CognitoCachingCredentialsProvider(
            applicationContext, // Context
            "us-east-1:YOUR_IDENTITY_POOL_ID",
            Regions.US_EAST_1 // Region
        )

        sharedPreferences = getSharedPreferences("ARN", Context.MODE_PRIVATE)

        // The empty default means a fresh install starts with no fallback ARN.
        arn = sharedPreferences.getString(ENDPOINT_ARN_KEY, "")!!
    }

    fun register() {
        val mainRepository = MainRepository.get()

        // Needs an authentication in MainRepository; the !! throws if it is null.
        token = mainRepository.authentication!!.token

        val instanceId: FirebaseInstanceId = FirebaseInstanceId.getInstance()
        // The task starts only when the instance id lookup succeeds; a failed lookup registers
        // nothing.
        instanceId.instanceId.addOnSuccessListener { instanceIdResult ->
            RegisterAsyncTask().execute(
                instanceIdResult.token
            )
        }
    }

    private inner class RegisterAsyncTask : AsyncTask<String, Void, Void>() {
        override fun doInBackground(vararg strings: String): Void? {
            // Starting from the saved ARN lets the catch block re-register an older endpoint when
            // endpoint creation fails.
            var endpointArnForSNS: String = arn
            try {
                val sns =
                    AmazonSNSClient(credentialsProvider)
                sns.setRegion(Region.getRegion(Regions.SA_EAST_1))
                val req =
                    CreatePlatformEndpointRequest()
                req.platformApplicationArn = "arn:aws:sns:sa-east-1:YOUR_ACCOUNT_ID:endpoint/GCM/YOUR_PLATFORM_APPLICATION"
                req.token = strings[0]
                req.customUserData = token
                val endpointResult =
                    sns.createPlatformEndpoint(req)
                val sPrefEditor: SharedPreferences.Editor = sharedPreferences.edit()
                sPrefEditor.putString(
                    ENDPOINT_ARN_KEY,
                    endpointResult.endpointArn
                )
                sPrefEditor.apply()
                // The variable is updated before the repository call, so if registrationDevice
                // throws, the catch retries with the new ARN.
                endpointArnForSNS = endpointResult.endpointArn

                UserRepositoryKt().registrationDevice(endpointArnForSNS)
            } catch (e: Exception) {
                // Fall back to the last known endpoint ARN, if any
                if (!TextUtils.isEmpty(endpointArnForSNS)) {
                    UserRepositoryKt().registrationDevice(endpointArnForSNS)
                }
                Log.i(
                    "Registration Error",
                    e.toString()
                )
            }
            // Void has no instance, so the task returns null.
            return null
        }
    }

}
