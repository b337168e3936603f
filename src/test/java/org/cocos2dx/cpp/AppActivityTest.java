package org.cocos2dx.cpp;

import static org.cocos2dx.cpp.RunApp.pressDone;
import static org.cocos2dx.cpp.RunApp.runTasks;
import static org.cocos2dx.cpp.RunApp.signIn;
import static org.cocos2dx.cpp.RunApp.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import comp.Envidi.Money.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    /**
     * Set only by tests that need the server; stopServer frees the port after each test so the
     * next start can bind it again.
     */
    private ScoresServer Server;

    @After
    public void stopServer()
    {
        if (Server != null)
        {
            Server.stop();
        }
    }

    @Test
    public void startShowsSignIn()
    {
        // recreate restores saved state, so finding exactly one showing dialog afterwards shows
        // that onCreate does not open a second one on restore.
        Robolectric.buildActivity(AppActivity.class).setup().recreate();
        Dialog D = ShadowDialog.getLatestDialog();

        assertTrue(D.isShowing());
        Set<Dialog> Showing = new HashSet<Dialog>();
        for (Dialog X : ShadowDialog.getShownDialogs())
        {
            if (X.isShowing())
            {
                Showing.add(X);
            }
        }
        assertEquals(1, Showing.size());
        assertEquals("Sign in", shadowOf(D).getTitle());
        assertNotNull(D.findViewById(R.id.txt_your_name));
        assertNotNull(D.findViewById(R.id.txt_password));
        assertEquals(View.INVISIBLE, D.findViewById(R.id.txt_wait).getVisibility());
    }

    @Test
    public void signInKeepsNicknameAndChecksPassword() throws IOException
    {
        Server = ScoresServer.start();

        // The nickname comes back as "ann", so spaces, ';' and '|' are dropped; those two
        // characters separate entries in the records text. Later "secret" matches "se cret", so
        // the password loses its space too.
        Dialog D = signIn("a n;n|", "se cret");
        assertFalse(D.isShowing());
        assertEquals("ann", AppActivity.NickName);

        D = signIn("ann", "other");
        assertTrue(D.isShowing());
        assertEquals("Nickname exists. Password incorrect ", text(D, R.id.txt_wait));

        assertFalse(signIn("ann", "secret").isShowing());

        // The sign-in is still pending when back is pressed; running it afterwards must still end
        // with the dialog closed.
        D = pressDone("bob", "b");
        D.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        runTasks();
        assertFalse(D.isShowing());
    }

    @Test
    public void emptyFieldsSendNothing()
    {
        Dialog D = signIn("", "");

        assertEquals("Error. Enter nickname", text(D, R.id.lbl_your_name));
        assertEquals("Error. Enter password", text(D, R.id.lbl_password));
        assertEquals(View.INVISIBLE, D.findViewById(R.id.txt_wait).getVisibility());
    }

    @Test
    public void noServerOrEmptyAnswer() throws IOException
    {
        // No ScoresServer runs in this test, so sign-in fails, the dialog stays open and both
        // calls below leave "no".
        Dialog D = signIn("ann", "secret");

        assertTrue(D.isShowing());
        assertEquals("Error. For the first start you must connect to the Internet", text(D, R.id.txt_wait));

        AppActivity.AddRecord(5);
        AppActivity.GetAllRecords();
        runTasks();
        assertEquals("no", AppActivity.RecordPlace);
        assertEquals("no", AppActivity.AllRecords);

        // Answers 200 with a one-byte newline body, to show that an empty answer also keeps the
        // dialog open; it binds the server's address, so finally stops it.
        HttpServer Empty = HttpServer.create(new InetSocketAddress("127.0.0.2", 80), 0);
        Empty.createContext("/", new HttpHandler() {
            public void handle(HttpExchange Ex) throws IOException
            {
                Ex.sendResponseHeaders(200, 1);
                Ex.getResponseBody().write('\n');
                Ex.close();
            }
        });
        Empty.start();
        try
        {
            assertTrue(signIn("ann", "secret").isShowing());
        }
        finally
        {
            Empty.stop(0);
        }
    }

    @Test
    public void recordsBestFirst() throws IOException
    {
        Server = ScoresServer.start();
        signIn("ann", "a");
        AppActivity.GetAllRecords();
        runTasks();
        // ann has no record yet, so the server sends an empty body and the field holds "no".
        assertEquals("no", AppActivity.AllRecords);

        AppActivity.AddRecord(42);
        runTasks();
        assertEquals("1", AppActivity.RecordPlace);

        signIn("bob", "b");
        AppActivity.AddRecord(30);
        runTasks();
        // bob's 30 is below ann's 42, so bob ranks second, and the list then reads best first as
        // nick|record; pairs.
        assertEquals("2", AppActivity.RecordPlace);

        AppActivity.GetAllRecords();
        runTasks();
        assertEquals("ann|42;bob|30;", AppActivity.AllRecords);
    }
}
