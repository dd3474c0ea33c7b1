/*
 * Shows one alert dialog for each pending message kept in the default SharedPreferences. Messages
 * are keyed by index: "messageCount" says how many there are, and "messageType<i>",
 * "messageTitle<i>" and "messageText<i>" describe message i. Each dialog is filled according to
 * its type, and closing a dialog lowers the stored count by one.
 */
package wenu.com.meter.notifications;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import cn.pedant.SweetAlert.SweetAlertDialog;

import wenu.com.meter.R;

public class DialogBuilder {
    /* Message types */
    /* Solo informativo */
    private static final int INFORMATION = 0;
    /* Una pregunta */
    private static final int QUESTION = 1;

    /* Contexto */
    private final Context context;

    /* Preferences */
    private final SharedPreferences preferences;

    public DialogBuilder(Context context) {
        this.context = context;
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void buildAndDisplayDialogs() {
        // A count of 0 or a missing key shows nothing. A count of 2 reads the keys with suffixes 0
        // and 1, and both dialogs are shown back to back.
        int messages = preferences.getInt("messageCount", 0);
        for(int i = 0; i < messages; i++) {
            SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(context);
            // Touching outside the dialog does not close it, so the dismiss listener below runs
            // when the dialog's own controls close it.
            sweetAlertDialog.setCanceledOnTouchOutside(false);
            // A missing type key falls back to an information dialog. A type other than 0 or 1
            // matches no case, so that dialog is shown without title or text.
            int dialogType = preferences.getInt("messageType" + i, INFORMATION);
            switch (dialogType) {
                case INFORMATION:
                    makeInformationDialog(sweetAlertDialog, i);
                    break;
                case QUESTION:
                    makeQuestionDialog(sweetAlertDialog, i);
                    break;
            }
            /* Al cerrar el dialogo disminuir en uno la cantidad de mensajes en SharedPreferences */
            sweetAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // The count is read again at dismiss time instead of using the loop's value,
                    // so each dismissal lowers whatever is stored by one. The check keeps the
                    // count from going below zero.
                    int messages = preferences.getInt("messageCount", 0);
                    if(messages > 0) {
                        preferences.edit().putInt("messageCount", messages - 1).apply();
                    }
                }
            });
            sweetAlertDialog.show();
        }
    }

    /* Crea un dialogo solo informativo. Necesita el id del mensaje en sharedpreferences */
    private void makeInformationDialog(SweetAlertDialog dialog, int id) {
        // A missing title or text key gives an empty string, so the dialog still shows.
        dialog.setTitleText(preferences.getString("messageTitle" + id, ""));
        dialog.setContentText(preferences.getString("messageText" + id, ""));
    }

    /* Dialogo con pregunta, usa el layout dialog_question */
    private void makeQuestionDialog(SweetAlertDialog dialog, int id) {
        // The whole content is replaced by this layout, and no stored title or text is used for
        // questions.
        dialog.setContentView(R.layout.dialog_question);
    }
}
