/*
 * Shows a sign-in dialog with nickname and password fields and strips spaces, ';' and '|' from
 * both fields as the user types. Pressing Done checks both fields and, when both are filled,
 * starts the inner BaseArbeit task. The task sends the pair to the server's insert_nickname script
 * and reports progress or errors in the txt_wait label. Only a "Complete" reply passes the
 * nickname to AppActivity.ReturnRes and dismisses the dialog through FF. The task reaches the
 * dialog through getView() and FF, both of which exist only after onCreateView has run.
 */
package org.cocos2dx.cpp;

import android.app.DialogFragment;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import comp.Envidi.Money.R;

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

public class FragmentInput extends DialogFragment  implements TextView.OnEditorActionListener {
    /**
     * Both fields are bound in onCreateView, so onEditorAction and the watchers depend on that
     * method having run first.
     */
    private EditText mEditText;
    private EditText mPassText;
    /**
     * Only the one-argument constructor sets this field. The framework's no-argument constructor
     * leaves it null.
     */
    public AppActivity Act;
    /**
     * Set to this in onCreateView so the inner task can dismiss the dialog. It is null before the
     * view exists.
     */
    public FragmentInput FF;

    public interface EditNameDialogListener {
        void onFinishEditDialog(String inputText);
    }

    /**
     * Android needs a public no-argument constructor to recreate a fragment after a restore.
     */
    public FragmentInput()
    {
    }

    public FragmentInput(AppActivity ActPar)
    {
        Act = ActPar;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Touches outside the dialog do not cancel it, so the form stays open until a reply of
        // "Complete" dismisses it or the user cancels it another way.
        getDialog().setCanceledOnTouchOutside(false);

        View view = inflater.inflate(R.layout.fragment_edit, container);
        mEditText = (EditText) view.findViewById(R.id.txt_your_name);

        mEditText.requestFocus();
        mPassText = (EditText) view.findViewById(R.id.txt_password);

        mEditText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable ed) { }
            public void beforeTextChanged(CharSequence cs, int start, int count, int after) { }
            // String.replace removes every occurrence in one call, so each loop ends after a
            // single pass. For example, "a b;c|d" becomes "abcd".
            public void onTextChanged(CharSequence cs, int start, int before, int count) {
                String S = cs.toString();
                while (S.indexOf(" ")!=-1)
                {
                    S = S.replace(" ","");
                }
                while (S.indexOf(";")!=-1)
                {
                    S = S.replace(";","");
                }
                while (S.indexOf("|")!=-1)
                {
                    S = S.replace("|","");
                }
                // Text is written back only when something was removed. setText fires
                // onTextChanged again, and this check stops that second call, which sees clean
                // text, from writing again.
                if (0 != S.compareTo(cs.toString()))
                {
                    mEditText.setText(S);
                }
            }
        });
        // The password field gets the same filtering as the nickname field.
        mPassText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable ed) { }
            public void beforeTextChanged(CharSequence cs, int start, int count, int after) { }
            public void onTextChanged(CharSequence cs, int start, int before, int count) {
                String S = cs.toString();
                while (S.indexOf(" ")!=-1)
                {
                    S = S.replace(" ","");
                }
                while (S.indexOf(";")!=-1)
                {
                    S = S.replace(";","");
                }
                while (S.indexOf("|")!=-1)
                {
                    S = S.replace("|","");
                }
                if (0 != S.compareTo(cs.toString()))
                {
                    mPassText.setText(S);
                }
            }
        });
        getDialog().setTitle("Sign in");
        // Opens the soft keyboard as the dialog appears, so the focused nickname field can be
        // typed into at once.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        // Both fields send their IME actions to the same handler, so Done in either field checks
        // the whole form.
        mEditText.setOnEditorActionListener(this);
        mPassText.setOnEditorActionListener(this);

        FF = this;

        return view;
    }

    /**
     * Both fields are checked on every Done, so each label is reset to white or set to red each
     * time. Flag records whether either field is empty. Returning false leaves the event
     * unconsumed, so the IME goes on with its default handling.
     */
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (EditorInfo.IME_ACTION_DONE == actionId) {
            View V;
            boolean Flag = false;

            if (mEditText.getText().toString().length()<1)
            {

                V = getView();
                ((TextView) V.findViewById(R.id.lbl_your_name)).setTextColor(ColorStateList.valueOf(Color.RED));
                ((TextView) V.findViewById(R.id.lbl_your_name)).setText("Error. Enter nickname");
                Flag = true;
            }
            else
            {
                V = getView();
                ((TextView) V.findViewById(R.id.lbl_your_name)).setTextColor(ColorStateList.valueOf(Color.WHITE));
                ((TextView) V.findViewById(R.id.lbl_your_name)).setText("Any nickname");
            }

            if (mPassText.getText().toString().length()<1)
            {

                V = getView();
                ((TextView) V.findViewById(R.id.lbl_password)).setTextColor(ColorStateList.valueOf(Color.RED));
                ((TextView) V.findViewById(R.id.lbl_password)).setText("Error. Enter password");
                Flag = true;
            }
            else
            {
                V = getView();
                ((TextView) V.findViewById(R.id.lbl_password)).setTextColor(ColorStateList.valueOf(Color.WHITE));
                ((TextView) V.findViewById(R.id.lbl_password)).setText("Any Password");
            }

            if (!Flag)
            {
                V = getView();
                // The code passes 1 so that doInBackground runs the network branch. Every Done
                // press with both fields filled starts another task.
                new BaseArbeit(1).execute(((TextView) V.findViewById(R.id.txt_your_name)).getText().toString(),((TextView) V.findViewById(R.id.txt_password)).getText().toString());
            }
        }
        return false;
    }

    /**
     * The class is a non-static inner class so it can call the fragment's getView() and reach FF.
     */
    public class BaseArbeit extends AsyncTask<String, Void, String> {

        private String Nick;
        private String Pas;
        /**
         * Only the value 1 runs the request. Any other value skips the network work, and
         * doInBackground returns null.
         */
        private int GetOrInsert = 0;

        public BaseArbeit(int GetOrInsertPar)
        {
            GetOrInsert = GetOrInsertPar;

        }

        @Override
        protected void onPreExecute(){
            super.onPreExecute();
            View V;
            // onPreExecute runs on the UI thread, so the waiting label shows before any network
            // work starts.
            V = getView();
            ((TextView) V.findViewById(R.id.txt_wait)).setVisibility(TextView.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {

            String Err = null;

            if (GetOrInsert == 1)
            {
                String NickName = null;

                try {
                    NickName = URLEncoder.encode(params[0], "UTF-8");
                } catch (UnsupportedEncodingException e2) {
                    e2.printStackTrace();
                }

                String PassWord = null;

                try {
                    PassWord = URLEncoder.encode(params[1], "UTF-8");
                } catch (UnsupportedEncodingException e2) {
                    e2.printStackTrace();
                }


                // A first GET is sent to info_debug.php, and its response is never read. Failures
                // there are only logged, and this client is shut down before the main request.
                HttpClient Tclient = new DefaultHttpClient();
                HttpGet Trequest = new HttpGet();

                try {
                    Trequest.setURI(new URI("http://www.scores.example/info_debug.php"));
                } catch (URISyntaxException e1) {
                    e1.printStackTrace();
                }

                try {
                    Tclient.execute(Trequest);
                } catch (ClientProtocolException e2) {
                    e2.printStackTrace();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
                Tclient.getConnectionManager().shutdown();

                // Both values are URL-encoded, so a nickname "ab" and a password "x+y" are sent as
                // nickname=ab&password=x%2By.
                String link="http://www.scores.example/insert_nickname.php?nickname="+NickName+"&password="+ PassWord;
                HttpResponse response = null;
                BufferedReader in = null;

                HttpClient client = new DefaultHttpClient();
                HttpGet request = new HttpGet();

                try {
                    request.setURI(new URI(link));
                } catch (URISyntaxException e1) {
                    e1.printStackTrace();
                }

                // If readLine throws, this empty string is returned. It matches no branch in
                // onPostExecute, so the waiting text stays on screen.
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
                        e.printStackTrace();
                        return "ErConnect";
                    } catch (IOException e) {
                        e.printStackTrace();
                        return "ErConnect";
                    }

                    try {
                        Err = in.readLine();
                        if (Err == null)
                        {
                            Err = "ErConnect";
                        }
                        else
                        {
                            if (Err.indexOf("<!--")!=-1)
                            {
                                Err = Err.substring(0,Err.indexOf("<!--"));
                            }
                            // The first character of the line is dropped. Math.min keeps substring
                            // in range for an empty line. For example, "1Complete<!--x" is cut to
                            // "1Complete" and then becomes "Complete".
                            Err = Err.substring(Math.min(1, Err.length()));
                        }
                        try {
                            in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                else
                {
                    Err = "ErConnect";
                }
                client.getConnectionManager().shutdown();
            }
            return Err;
        }

        /**
         * Only the four known replies change the dialog. Any other string leaves txt_wait as it
         * is.
         */
        @Override
        protected void onPostExecute(String S) {
            super.onPostExecute(S);
            if (getView() == null) // the dialog was closed meanwhile
            {
                return;
            }

            View V;

            if (S.equals("ErConnect")) //Ошибка подключения к базе
            {
                V = getView();
                ((TextView) V.findViewById(R.id.txt_wait)).setTextColor(ColorStateList.valueOf(Color.RED));

                ((TextView) V.findViewById(R.id.txt_wait)).setText("Error. For the first start you must connect to the Internet");
            }
            else
            if (S.equals("ErrorPass")) // Ошибка ника есть такой ник с пасом отличным от введенного
            {
                V = getView();
                ((TextView) V.findViewById(R.id.txt_wait)).setTextColor(ColorStateList.valueOf(Color.RED));

                ((TextView) V.findViewById(R.id.txt_wait)).setText("Nickname exists. Password incorrect ");
            }
            else
            if (S.equals("Error"))
            {
                V = getView();
                ((TextView) V.findViewById(R.id.txt_wait)).setVisibility(TextView.VISIBLE);
                ((TextView) V.findViewById(R.id.txt_wait)).setTextColor(ColorStateList.valueOf(Color.RED));

                ((TextView) V.findViewById(R.id.txt_wait)).setText("Sorry. Error server");
            }
            else
            if (S.equals("Complete"))
            {
                V = getView();
                // The nickname is read from the field when the reply arrives, so the value
                // reported is whatever the field holds at that moment.
                AppActivity.ReturnRes(((TextView) V.findViewById(R.id.txt_your_name)).getText().toString());

                // dismiss() goes through FF, the self-reference stored in onCreateView.
                FF.dismiss();

            }
        }
    }
}
