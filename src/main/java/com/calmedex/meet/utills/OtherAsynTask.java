/*
 * Static helpers that each start an AsyncTask posting a form map to the same server URL through
 * Constant.post, passing the given SharedPreferences along. likeAndFavorite and Logout fire and
 * forget: the reply is only logged. sendToOtherProfile and checkSendMessage show a blocking
 * progress dialog, then parse the JSON reply. On success they open the next activity; otherwise
 * they show the server's message or a generic error toast. Because AsyncTask.execute must run on
 * the main thread and the dialogs need mContext, callers invoke these from UI code with a live
 * activity context.
 */
package com.calmedex.meet.utills;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.calmedex.meet.OtherUserProfile;
import com.calmedex.meet.R;
import com.calmedex.meet.SendMessage;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OtherAsynTask {

    /**
     * action is sent as given, so the caller chooses the server operation; userID and publicId go
     * under the keys userId and publicId.
     */
    public static void likeAndFavorite(final String action, final String userID, final String publicId, final SharedPreferences mPref){
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                // Starts empty so that an IOException from the post still returns a value, an
                // empty string, instead of null.
                String result = "";
                String serverUrl = "https://server.example/api3/";
                Map<String, String> parameter = new HashMap<String, String>();
                parameter.put("action", action);
                parameter.put("userId", userID);
                parameter.put("publicId", publicId);
                try {
                    result = Constant.post(serverUrl, parameter,mPref);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                Log.i("", " result=====" + result);
                return result;
            }

            // Intentionally does nothing: success or failure of the request is not reported to the
            // user.
            protected void onPostExecute(String msg) {
            }
        }.execute(null, null, null);
    }

    /**
     * Asks the server whether userID may view publicId's profile and opens OtherUserProfile with
     * publicId as user_id only when it answers success.
     */
    public static void sendToOtherProfile(final String userID, final String publicId, final Context mContext, final SharedPreferences mPref){
        new AsyncTask<Void, Void, String>() {
            ProgressDialog progressDialog ;
            @Override
            protected void onPreExecute() {
                progressDialog= new ProgressDialog(mContext);
                // Not cancelable, so the user cannot dismiss the dialog; it closes only when
                // onPostExecute runs.
                progressDialog.setCancelable(false);
                progressDialog.setMessage(mContext.getResources().getString(R.string.please_wait));
                progressDialog.show();
            }
            @Override
            protected String doInBackground(Void... params) {
                String result = "";
                String serverUrl = "https://server.example/api3/";
                Map<String, String> parameter = new HashMap<String, String>();
                parameter.put("action", "checkPrivateSetting");
                parameter.put("userId", userID);
                // Unlike the other calls, the target user goes under friendId here.
                parameter.put("friendId", publicId);
                try {
                    result = Constant.post(serverUrl, parameter,mPref);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                Log.i("", " result=====" + result);
                return result;
            }

            protected void onPostExecute(String result) {
                // Dismissed before parsing, so the dialog closes on every outcome, including the
                // error branch.
                progressDialog.dismiss();
                try {
                    // If the post failed, result is "" and this constructor throws JSONException,
                    // which lands in the toast branch below; a reply without a success key does
                    // the same via getString.
                    JSONObject objJson = new JSONObject(result);
                    // The comparison ignores case, so "true" or "TRUE" both succeed; "false" or
                    // any other text goes to the alert showing the server's data string.
                    if (objJson.getString("success").toString().equalsIgnoreCase("true")) {
                        Intent intent = new Intent(mContext, OtherUserProfile.class);
                        intent.putExtra("user_id", publicId);
                        mContext.startActivity(intent);
                    } else {
                        String msg = objJson.getString("data").toString();
                        Constant.showAlertDialog(mContext, msg, false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.server_eroor), Toast.LENGTH_LONG).show();
                }
            }
        }.execute(null, null, null);
    }

    /**
     * Sends a message request from userID to publicId; on success it opens SendMessage, passing
     * chat_request through unchanged.
     */
    public static void checkSendMessage(final String userID, final String publicId, final Context mContext, final String chat_request, final SharedPreferences mPref){
        new AsyncTask<Void, Void, String>() {
            ProgressDialog progressDialog ;
            @Override
            protected void onPreExecute() {
                progressDialog= new ProgressDialog(mContext);
                progressDialog.setCancelable(false);
                progressDialog.setMessage(mContext.getResources().getString(R.string.please_wait));
                progressDialog.show();
            }
            @Override
            protected String doInBackground(Void... params) {
                String result = "";
                String serverUrl = "https://server.example/api3/";
                Map<String, String> parameter = new HashMap<String, String>();
                parameter.put("action", "sendMessageRequest");
                parameter.put("userId", userID);
                parameter.put("publicId", publicId);
                try {
                    result = Constant.post(serverUrl, parameter,mPref);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                Log.i("", " result=====" + result);
                return result;
            }

            protected void onPostExecute(String result) {
                progressDialog.dismiss();
                try {
                    JSONObject objJson = new JSONObject(result);
                    if (objJson.getString("success").toString().equalsIgnoreCase("true")) {
                        Intent intent = new Intent(mContext, SendMessage.class);
                        intent.putExtra("publicId",publicId);
                        // isFromMessage is always true from this path, which lets SendMessage tell
                        // it was opened after a granted request.
                        intent.putExtra("isFromMessage",true);
                        intent.putExtra("chat_request",chat_request);
                        mContext.startActivity(intent);
                    } else {
                        String msg = objJson.getString("data").toString();
                        Constant.showAlertDialog(mContext, msg, false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.server_eroor), Toast.LENGTH_LONG).show();
                }
            }
        }.execute(null, null, null);
    }

    /**
     * Notifies the server of logout in the background; local session state is not touched here and
     * no result is waited for.
     */
    public static void Logout(final String user_id, final SharedPreferences mPref){
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                String result = "";
                String serverUrl = "https://server.example/api3/";
                Map<String, String> parameter = new HashMap<String, String>();
                parameter.put("action", "logout");
                // This call alone uses the key user_id rather than userId.
                parameter.put("user_id", user_id);
                try {
                    result = Constant.post(serverUrl, parameter,mPref);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                Log.i("", "gcm result=====" + result);
                return result;
            }

            protected void onPostExecute(String msg) {
            }
        }.execute(null, null, null);
    }
}
