package com.veltanix.android.zena;

import android.widget.TextView;

import com.veltanix.android.zena.activities.ZenaActivity;
import com.veltanix.android.zena.utils.DateUtils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartupTest extends AppTest {

    @Test
    public void searchScreenLoadsAgentAndRegistersToken() throws Exception {
        signUp();
        ZenaActivity activity = start(ZenaActivity.class);
        waitFor(() -> activity.findViewById(R.id.tgl_berangkat) != null && activity.findViewById(R.id.tgl_berangkat).isEnabled());
        TextView date = (TextView) activity.findViewById(R.id.tgl_berangkat);
        assertTrue(activity.findViewById(R.id.keberangkatan).isEnabled());
        assertEquals(DateUtils.getDateFormatCard(DateUtils.today()), date.getText().toString());
        waitFor(() -> ApiServer.read().getJSONObject("devices").length() == 1);
    }
}
