/*
 * Zips the trace files and offers them to a mail app. computeResult calls AppLog.buildTraceZip and
 * returns true only when an archive came back. onResult acts only when given true. It builds an
 * ACTION_SEND intent with a branding-dependent recipient, a fixed subject and a body ending in
 * client information, attaches the zip as a file URI, and starts it from the stored context.
 */
package com.jalreto.mcclient.service;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.jalreto.features.AppUtils;
import com.jalreto.mcclient.util.CallbackRunnable;

import java.io.File;

final class TraceMailTask extends CallbackRunnable {

    private File traceFile;
    final Context context;

    TraceMailTask(final Context ctx) {
        context = ctx;
    }

    @Override
    protected final boolean computeResult() {
        // Null when no log file existed or the archive is empty.
        traceFile = AppLog.buildTraceZip(); // build trace log file
        return traceFile != null;
    }

    @Override
    protected final void onResult(final boolean result) {
        if (result) {

            // asks the user for additional information about the trace logs

            String[] address;
            // The recipient depends on the partner-branding check.
            if (AppUtils.isPartnerBranding()) {

                address = new String[]{"traces@partner.example"};
            } else {

                address = new String[]{"support@vendor.example"};
            }

            Intent i = new Intent(Intent.ACTION_SEND);
            // The message/rfc822 type limits the choice to apps that handle mail.
            i.setType("message/rfc822");
            i.putExtra(Intent.EXTRA_EMAIL, address);

            String subject = "Android Trace file";
            i.putExtra(Intent.EXTRA_SUBJECT, subject);

            // Putting the client details to the body of the email
            String localeDetails = "Dear Customer, " + "if you have any additional remarks concerning this trace please add them here in English language. "
                    + "If this trace is for an ongoing support case please also add the Ticket ID if available.\n" + " \n"
                    + " Client information: "
                    + AppUtils.log();

            i.putExtra(Intent.EXTRA_TEXT, localeDetails);

            // attach file
            i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(traceFile));
            context.startActivity(i);
        }
    }


}
