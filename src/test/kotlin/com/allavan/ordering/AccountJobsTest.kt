package com.allavan.ordering

import com.allavan.ordering.data.store.TokenStore
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test

class AccountJobsTest : AppTest() {

    @Test
    fun registerRefusesShortPasswordThenSignsIn() {
        launch()
        click("没有账号？去注册")
        type("手机号", "13800000001")
        type("密码", "12345")
        type("昵称", "小王")
        click("注册并登录")
        waitToast("密码长度需6-20位")
        type("密码", "6")
        click("注册并登录")
        waitText("我的门店")
        runBlocking {
            assertNotNull(TokenStore.getToken())
            assertEquals("123456", TokenStore.getCachedPassword())
        }
    }
}
