/*
 * Helpers and a command-line run that build AppActivity under Robolectric, type a nickname and
 * password into its dialog and press Done. Background tasks are held in a paused executor until
 * runTasks, which lets callers look at the dialog mid sign-in. The run test signs in against a
 * local ScoresServer, then adds a record and fetches the list, printing each result or the
 * dialog's error texts.
 */
package org.cocos2dx.cpp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import comp.Envidi.Money.R;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

// The start: mvn -q test -Dtest=RunApp -Dnickname=ann -Dpassword=secret -Drecord=42
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    /**
     * Replaced by every pressDone and null before the first, so runTasks needs a pressDone first.
     */
    private static PausedExecutorService Exec;

    // launches AppActivity, types into the Sign in dialog, presses Done and runs the sign-in; returns the dialog
    public static Dialog signIn(String Nick, String Pass)
    {
        Dialog D = pressDone(Nick, Pass);
        runTasks();
        return D;
    }

    // as signIn, but leaves the sign-in waiting
    public static Dialog pressDone(String Nick, String Pass)
    {
        Exec = new PausedExecutorService();
        // The executor is swapped before the activity is built so that tasks the activity starts
        // queue here instead of running at once.
        ShadowPausedAsyncTask.overrideExecutor(Exec);
        Robolectric.buildActivity(AppActivity.class).setup();
        Dialog D = ShadowDialog.getLatestDialog();
        ((EditText) D.findViewById(R.id.txt_your_name)).setText(Nick);
        EditText PassText = (EditText) D.findViewById(R.id.txt_password);
        PassText.setText(Pass);
        PassText.onEditorAction(EditorInfo.IME_ACTION_DONE);
        return D;
    }

    public static void runTasks()
    {
        // Queued work runs first, then the main looper idles so results posted back to it are
        // applied before the caller checks fields.
        Exec.runAll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String text(Dialog D, int Id)
    {
        return ((TextView) D.findViewById(Id)).getText().toString();
    }

    @Test
    public void run() throws IOException
    {
        ScoresServer Server = ScoresServer.start();
        try
        {
            Dialog D = signIn(System.getProperty("nickname", ""), System.getProperty("password", ""));
            if (D.isShowing())
            {
                System.out.println(text(D, R.id.lbl_your_name) + "\n" + text(D, R.id.lbl_password));
                // The wait text is printed only when visible; empty fields leave it hidden.
                if (D.findViewById(R.id.txt_wait).getVisibility() == View.VISIBLE)
                {
                    System.out.println(text(D, R.id.txt_wait));
                }
                return;
            }
            System.out.println("Signed in: " + AppActivity.NickName);
            // Without -Drecord the score sent is 0.
            AppActivity.AddRecord(Integer.getInteger("record", 0));
            runTasks();
            System.out.println("Place of the new record: " + AppActivity.RecordPlace);
            AppActivity.GetAllRecords();
            runTasks();
            System.out.println("Records: " + AppActivity.AllRecords);
        }
        finally
        {
            Server.stop();
        }
    }
}
