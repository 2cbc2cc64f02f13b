package com.dortaro.posipos;

import android.widget.EditText;
import android.widget.Spinner;

import com.dortaro.PosTestSupport;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LoginTest extends PosTestSupport {

    @Test
    public void offlineLoginOpensCounterAndGoesHome() throws Exception {
        offline();
        MainActivity main = loginScreen();
        Spinner users = main.findViewById(R.id.sp_users);
        assertTrue(users.getCount() >= 1);
        ((EditText) main.findViewById(R.id.et_password)).setText("123");
        click(main, R.id.bt_login);
        assertEquals(HomeActivity.class, next(main).getClass());
    }

    @Test
    public void onlineLoginOpensCounterAndGoesHome() throws Exception {
        online();
        MainActivity main = loginScreen();
        Spinner users = main.findViewById(R.id.sp_users);
        assertTrue(users.getCount() >= 1);
        ((EditText) main.findViewById(R.id.et_password)).setText("123");
        click(main, R.id.bt_login);
        assertEquals(HomeActivity.class, next(main).getClass());
    }
}
