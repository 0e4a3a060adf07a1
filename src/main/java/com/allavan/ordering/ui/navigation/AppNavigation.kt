package com.allavan.ordering.ui.navigation

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.ContextCompat
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.allavan.ordering.data.api.AuthInterceptor
import com.allavan.ordering.data.store.SessionManager
import com.allavan.ordering.data.store.TokenStore
import com.allavan.ordering.ui.auth.LoginScreen
import com.allavan.ordering.ui.history.HistoryScreen
import com.allavan.ordering.ui.history.OrderDetailScreen
import com.allavan.ordering.ui.home.HomeScreen
import com.allavan.ordering.ui.members.MembersScreen
import com.allavan.ordering.ui.order.OrderScreen
import com.allavan.ordering.ui.order.SortScreen
import com.allavan.ordering.ui.store.StoreListScreen

/** Goes to [route] as the only entry of the back stack. */
private fun NavHostController.navigateClearing(route: String) {
    navigate(route) {
        popUpTo(graph.id) { inclusive = true }
        launchSingleTop = true
    }
}

@Composable
fun AppNavigation() {
    val context = LocalContext.current
    val navController = rememberNavController()
    // null until the saved token and store have been read.
    var start by remember { mutableStateOf<String?>(null) }

    LaunchedEffect(Unit) {
        start = if (TokenStore.getToken().isNullOrEmpty()) {
            "login"
        } else {
            SessionManager.restore()
            if (SessionManager.currentStore.value != null) "home" else "stores"
        }
    }

    val startRoute = start
    if (startRoute == null) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            CircularProgressIndicator()
        }
        return
    }

    NavHost(navController = navController, startDestination = startRoute) {
        composable("login") {
            LoginScreen(onLoggedIn = { navController.navigateClearing("stores") })
        }
        composable("stores") {
            StoreListScreen(
                onEnterStore = { navController.navigateClearing("home") },
                onLogout = { navController.navigateClearing("login") }
            )
        }
        composable("home") {
            HomeScreen(
                onOrder = { navController.navigate("order") },
                onHistory = { navController.navigate("history") },
                onMembers = { navController.navigate("members") },
                onSort = { navController.navigate("sort") },
                onSwitchStore = { navController.navigateClearing("stores") },
                onLogout = { navController.navigateClearing("login") }
            )
        }
        composable("order") {
            OrderScreen(
                onBack = { navController.popBackStack() },
                onOrderDetail = { id -> navController.navigate("detail/$id") }
            )
        }
        composable("history") {
            HistoryScreen(
                onBack = { navController.popBackStack() },
                onOrderDetail = { id -> navController.navigate("detail/$id") }
            )
        }
        composable(
            "detail/{orderId}",
            arguments = listOf(navArgument("orderId") { type = NavType.IntType })
        ) { entry ->
            OrderDetailScreen(
                orderId = entry.arguments?.getInt("orderId") ?: 0,
                onBack = { navController.popBackStack() }
            )
        }
        composable("members") {
            MembersScreen(onBack = { navController.popBackStack() })
        }
        composable("sort") {
            SortScreen(onBack = { navController.popBackStack() })
        }
    }

    // 退出社群 on home clears the current store: go back to the store list. Logout clears the token
    // before the store and then navigates itself, so it is left alone.
    val entry by navController.currentBackStackEntryAsState()
    val storeGone = SessionManager.currentStore.value == null
    LaunchedEffect(storeGone, entry) {
        if (storeGone && entry?.destination?.route == "home" && !TokenStore.getToken().isNullOrEmpty()) {
            navController.navigateClearing("stores")
        }
    }

    // AuthInterceptor broadcasts this when the silent re-login fails.
    DisposableEffect(context) {
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(c: Context?, intent: Intent?) {
                if (navController.currentDestination?.route != "login") {
                    navController.navigateClearing("login")
                }
            }
        }
        ContextCompat.registerReceiver(
            context,
            receiver,
            IntentFilter(AuthInterceptor.ACTION_SESSION_EXPIRED),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
        onDispose { context.unregisterReceiver(receiver) }
    }
}
