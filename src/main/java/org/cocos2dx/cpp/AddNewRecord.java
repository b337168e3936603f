/*
 * Sends one nickname and score to the remote insert script as an HTTP GET on a background thread,
 * then hands the server's reply to AppActivity.ReturnResRecord on the UI thread. params[0] is the
 * nickname and params[1] is the record, and both are URL-encoded into the query string. Only the
 * first line of the reply is kept. It is cut at any "<!--", and it becomes "no" when the
 * connection fails, the body is empty or an untrimmed line is longer than 8 characters.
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

public class AddNewRecord extends AsyncTask<String, Void, String> {

    private String Nick;
    private String Pas;
    private int GetOrInsert = 0;

    public AddNewRecord(int GetOrInsertPar)
    {
        GetOrInsert = GetOrInsertPar;
    }

    @Override
    protected void onPreExecute(){
        super.onPreExecute();

    }

    @Override
    protected String doInBackground(String... params) {

        String Record = null;

        try {
            // UTF-8 is a charset every Java runtime must support, so the catch is not expected to
            // run. If it did, Record would stay null and params[0] would keep its raw text.
            Record = URLEncoder.encode(params[1], "UTF-8");
            params[0] = URLEncoder.encode(params[0], "UTF-8");
        } catch (UnsupportedEncodingException e2) {
            e2.printStackTrace();
        }

        // URLEncoder turns spaces into '+', so the nickname "a b" with record "120" gives the
        // query "?nickname=a+b&record=120".
        String link="http://www.scores.example/insert_record.php?nickname="+params[0]+"&record="+Record;
        HttpResponse response = null;
        BufferedReader in = null;

        HttpClient client = new DefaultHttpClient();
        HttpGet request = new HttpGet();

        try {
            request.setURI(new URI(link));
        } catch (URISyntaxException e1) {
            e1.printStackTrace();
        }

        String Err = "";

        // Any protocol or I/O failure of the request becomes the plain reply "no" instead of an
        // exception reaching the caller.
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
                e.printStackTrace();
                return "no";
            } catch (IOException e) {
                e.printStackTrace();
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
                    // A reply such as "OK<!--x" becomes "OK". Trimmed lines skip the length check
                    // below, so a long reply that contains "<!--" is not turned into "no".
                    if (Err.indexOf("<!--")!=-1)
                    {
                        Err = Err.substring(0,Err.indexOf("<!--"));
                    }
                    else // если строка больше 8 знаков то скорее всего ошибка вернулась
                    {
                        if (Err.length()>8)
                        {
                            Err = "no";
                        }

                    }
                }
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (IOException e) {
                // When readLine throws, Err keeps its initial empty string, so the callback gets
                // "" and not "no".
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

        // ReturnResRecord is called statically, so the result goes to AppActivity without holding
        // a reference to an activity instance.
        AppActivity.ReturnResRecord(S);
    }
}
