package com.ixnevan.youyoucar.Activity.User;

import com.ixnevan.youyoucar.Activity.Main.MainActivity;
import com.ixnevan.youyoucar.AppTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.server.Server;

import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private Server server;

    @Before
    public void setUp() throws Exception {
        server = Server.start(AppTestSupport.PORT);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void firstStartLogsInWithPhoneAndSmsCode() {
        MainActivity main = AppTestSupport.startLoggedIn(server, "13800138000");
        assertNotNull(main);
    }
}
