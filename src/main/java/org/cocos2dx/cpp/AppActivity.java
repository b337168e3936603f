/*
 * Android activity that opens a FragmentInput dialog on first creation and keeps three public
 * static strings the game reads: NickName, AllRecords and RecordPlace, each set only through its
 * own ReturnRes method. GetAllRecords and AddRecord start GetRecords and AddNewRecord with the
 * current NickName, which stays empty until the dialog reports a name.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.os.Bundle;

public class AppActivity extends Activity implements FragmentInput.EditNameDialogListener {

    // the game reads these
    public static String NickName = "";
    public static String AllRecords = "";
    public static String RecordPlace = "";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) // else the dialog comes back by itself
        {
            new FragmentInput(this).show(getFragmentManager(), "fragment_edit");
        }
    }

    public void onFinishEditDialog(String inputText)
    {
        ReturnRes(inputText);
    }

    public static void ReturnRes(String S)
    {
        NickName = S;
    }

    public static void ReturnResAllRecord(String S)
    {
        AllRecords = S;
    }

    public static void ReturnResRecord(String S)
    {
        RecordPlace = S;
    }

    // called by the game
    public static void GetAllRecords()
    {
        new GetRecords(0).execute(NickName);
    }

    public static void AddRecord(int Record)
    {
        // The score goes as its decimal text, so 42 is sent as "42".
        new AddNewRecord(1).execute(NickName, String.valueOf(Record));
    }
}
