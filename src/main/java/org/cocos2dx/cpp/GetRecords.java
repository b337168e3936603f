/*
 * Fetches the record list for one nickname from the remote get_records script on a background
 * thread and passes the result to AppActivity.ReturnResAllRecord on the UI thread. Only the first
 * line of the reply is used. It is accepted only if it contains ';', and it is cut at any "<!--".
 * A failed connection, an empty body or a line without ';' all become "no".
 */
package org.cocos2dx.cpp;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class GetRecords extends AsyncTask<String, Void, String> {
    /**
     * The constructor stores this value, but doInBackground does not branch on it.
     */
    private int GetOrInsert = 0;

    public GetRecords(int GetOrInsertPar)
    {
        GetOrInsert = GetOrInsertPar;
    }

    @Override
    protected void onPreExecute(){
        super.onPreExecute();

    }

    @Override
    protected String doInBackground(String... params) {
        String Err;

        String NickName = null;

        try {
            // If encoding failed, NickName would stay null, and string concatenation would put the
            // literal text "null" into the query.
            NickName = URLEncoder.encode(params[0], "UTF-8");
        } catch (UnsupportedEncodingException e2) {
            e2.printStackTrace();
        }

        String link = "http://www.scores.example/get_records.php?nickname="+NickName;
        HttpResponse response = null;
        BufferedReader in = null;

        HttpClient client = new DefaultHttpClient();
        HttpGet request = new HttpGet();

        try {
            request.setURI(new URI(link));
        } catch (URISyntaxException e1) {
            e1.printStackTrace();
        }

        Err = "";

        boolean Connected = true;
        try {
            response = client.execute(request);
        } catch (ClientProtocolException e) {
            Connected = false;
        } catch (IOException e) {
            Connected = false;
        }

        if(Connected){
            try {
                in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

            } catch (IllegalStateException e) {
                // Failing to open the response body ends the task at once with "no".
                return "no";
            } catch (IOException e) {
                return "no";
            }

            try {
                Err = in.readLine();
                if (Err == null)
                {
                    Err = "no";
                }
                else
                {
                    // a valid record list contains ';'
                    if (Err.indexOf(";")==-1)
                    {
                        Err = "no";
                    }
                    else
                    if (Err.indexOf("<!--")!=-1)
                    {
                        Err = Err.substring(0,Err.indexOf("<!--"));
                    }
                }
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (IOException e) {
                // When readLine throws, Err keeps its empty string, and that is what the callback
                // receives.
                e.printStackTrace();
            }
        }
        else
        {
            Err = "no";
        }
        client.getConnectionManager().shutdown();
        return Err;
    }

    @Override
    protected void onPostExecute(String S) {
        super.onPostExecute(S);

        // The callback runs on the UI thread and gets either the trimmed list line, "no" or "".
        AppActivity.ReturnResAllRecord(S);
    }
}
