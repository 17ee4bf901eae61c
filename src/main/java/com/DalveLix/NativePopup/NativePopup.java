/*
 * Shows a native Android alert dialog for Unity code and reports which button was pressed back to
 * a named Unity object through UnitySendMessage. ShowPopup builds an instance, Init fills an
 * AlertDialog.Builder on the caller's thread, and run() then creates and shows the dialog on the
 * UI thread, storing it in m_Dialog for the click handlers to dismiss. Cancel sends
 * OnNativePopupCancel with "0", and the other buttons send OnNativePopupOtherButton with the index
 * of their title in m_Buttons. The other titles arrive as one string: one or two titles become
 * dialog buttons, and three or more become a tappable list.
 */
package com.DalveLix.NativePopup;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

public class NativePopup implements Runnable {

    /**
     * Assigned only in run(). The click handlers read it, which works because their buttons exist
     * only after run() has shown the dialog.
     */
    private AlertDialog m_Dialog;
    private AlertDialog.Builder m_Builder;
    private String[] m_Buttons;
    private String m_CallbackName;

    public static void ShowPopup(final String title, final String message, final String cancelButtonTitle, final String otherButtonTitles, final String buttonSeparator,String callbackObjectName)
    {
        NativePopup nativePopup = new NativePopup();

        nativePopup.Init(UnityPlayer.currentActivity, title, message, cancelButtonTitle, otherButtonTitles, buttonSeparator,callbackObjectName);

        UnityPlayer.currentActivity.runOnUiThread(nativePopup);
        return;
    }

    public void Init(final Context context,final String title, final String message, String cancelButtonTitle, final String otherButtonTitles, final String buttonSeparator,String callbackObjectName)
    {
        m_CallbackName = callbackObjectName;
        m_Builder = new AlertDialog.Builder(context);
        m_Builder.setTitle(title);
        m_Builder.setMessage(message);

        m_Builder.setNegativeButton(cancelButtonTitle, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                OnCancelClick();
            }
        });

        // An empty string adds only the cancel button and leaves m_Buttons null. OnButtonClick is
        // wired only inside this branch, so it never iterates a null array.
        if(!otherButtonTitles.isEmpty())
        {
            // String.split treats buttonSeparator as a regular expression and drops trailing empty
            // entries; "OK,Later" split on "," gives two titles, which become the positive and
            // neutral buttons.
            m_Buttons = otherButtonTitles.split(buttonSeparator);
            if (m_Buttons.length == 1)
            {
                m_Builder.setPositiveButton(m_Buttons[0], new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the positive button's id, so getButton returns that button and
                        // its label is matched back to an index in OnButtonClick.
                        OnButtonClick(m_Dialog.getButton(which).getText().toString());
                    }
                });
            }
            else if (m_Buttons.length == 2)
            {
                m_Builder.setPositiveButton(m_Buttons[0], new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        OnButtonClick(m_Dialog.getButton(which).getText().toString());
                    }
                });

                m_Builder.setNeutralButton(m_Buttons[1], new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        OnButtonClick(m_Dialog.getButton(which).getText().toString());
                    }
                });
            }
            else
            {
                // Three or more titles are shown as list rows from simple_list_item_1, whose rows
                // are TextViews; the item listener's cast relies on this.
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
                        android.R.layout.simple_list_item_1, m_Buttons);

                ListView buttonView = new ListView(context);

                buttonView.setOnItemClickListener(new AdapterView.OnItemClickListener()
                {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                    {
                        OnButtonClick(((TextView) view).getText().toString());
                        return;
                    }
                });

                buttonView.setAdapter(adapter);
                m_Builder.setView(buttonView);
            }
        }

        return;
    }

    public void OnCancelClick()
    {
        UnityPlayer.UnitySendMessage(m_CallbackName,"OnNativePopupCancel","0");
        m_Dialog.dismiss();
    }

    /**
     * Maps the clicked text back to a position. With duplicate titles the first match is reported,
     * and with no match nothing is sent but the dialog still closes.
     */
    public void OnButtonClick(String text)
    {
        for (int i=0;i<m_Buttons.length;i++)
        {
            // Compares contents, so equal text held in another String object still finds its
            // index; the dialog is dismissed either way.
            if(m_Buttons[i].equals(text))
            {
                UnityPlayer.UnitySendMessage(m_CallbackName,"OnNativePopupOtherButton",Integer.toString(i));
                break;
            }
        }
        m_Dialog.dismiss();
    }

    @Override
    public void run()
    {
        m_Dialog = m_Builder.create();
        m_Dialog.show();
    }
}
