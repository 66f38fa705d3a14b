package cn.zalvemex.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import cn.zalvemex.AppTestBase;
import cn.zalvemex.model.ResultModel;
import cn.zalvemex.model.UserInforModel;
import cn.zalvemex.util.Variable;
import retrofit2.Call;

/** headerRequest() sends Variable.ACCESS_TOKEN, as it stands when the call is built, as HTTP Basic credentials. */
public class RetrofitNetTest extends AppTestBase {

    @Test
    public void headerRequestCarriesTheTokenReadWhenTheCallIsBuilt() throws Exception {
        UserInforModel user = loggedInUser();
        String token = Variable.ACCESS_TOKEN;

        Call<ResultModel<UserInforModel>> built = HttpRequestUtil.getUserInfor();
        Variable.ACCESS_TOKEN = "wrong:";
        ResultModel<UserInforModel> reply = built.execute().body();
        assertEquals("0", reply.getErrcode());
        assertEquals(user.getMobile(), reply.getData().getMobile());

        assertEquals("401", HttpRequestUtil.getUserInfor().execute().body().getErrcode());

        // MainActivity appends another ":" on each start; the credentials' user part stays the token
        Variable.ACCESS_TOKEN = token + ":";
        assertEquals("0", HttpRequestUtil.getUserInfor().execute().body().getErrcode());

        Variable.ACCESS_TOKEN = null;
        ResultModel<UserInforModel> guest = HttpRequestUtil.getUserInfor().execute().body();
        assertEquals("401", guest.getErrcode());
        assertNull(guest.getData());
    }
}
