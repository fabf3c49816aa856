/*
 * Background job that runs one collector through DiagsApi and gives the resulting text to the
 * fragment. doInBackground expects the API as the first execute argument, and uses the callback's
 * context for the description and the stored params for the run. onPostExecute stores the string
 * as the fragment's resultText, which the share button sends.
 */
package app.diagnostics;

import app.gcs2.AppLog;

import com.solmetro.diagnostics.DiagsApi;
import com.solmetro.utils.os.AsyncTask;

import java.util.Map;

public class DiagnosticsTask extends AsyncTask {

        public final DiagnosticsTaskCallback callback;
        public final Map params;

        public DiagnosticsTask(DiagnosticsTaskCallback callback, Map params) {
            this.callback = callback;
            this.params = params;
        }


        @Override
        public Object doInBackground(final Object[] voids) {
            final DiagsApi[] apis = (DiagsApi[])voids;
            String diagsValue;
                DiagsApi api = apis[0];
                String description = api.getDescription(callback.context);
                diagsValue = api.runCollector(description, params);
            AppLog.logInfoMessage(this, "diags", "Diags content:");

            diagsValue = diagsValue.replace('\r', '\n');
            return diagsValue;
        }

        @Override
        public void onPostExecute(Object data) {
            final String result = (String)data;
            DiagnosticsFragment fragment = this.callback.fragment;
            fragment.resultText = result;
        }
    }
