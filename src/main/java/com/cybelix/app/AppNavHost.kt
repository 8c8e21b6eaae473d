/*
 * Hosts every screen in one navigation graph that starts on the child list, hands each screen the
 * same app object, and turns the screens' callbacks into navigate or pop calls. Arguments travel
 * as strings inside the routes built by Routes and are read back from the back-stack entry. The
 * child form and the measurement form each serve both adding and editing, chosen by whether an id
 * arrives.
 */
package com.cybelix.app

import androidx.compose.runtime.Composable
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.cybelix.app.ui.children.ChildDetailScreen
import com.cybelix.app.ui.children.ChildFormScreen
import com.cybelix.app.ui.children.ChildListScreen
import com.cybelix.app.ui.measurements.MeasurementFormScreen

@Composable
fun AppNavHost(app: CybeLixApp) {
    // Remembered so the back stack survives recomposition; every route below shares this
    // controller.
    val navController = rememberNavController()
    // One pop-back lambda shared by every screen's back and done callbacks; the Boolean that
    // popBackStack returns is dropped.
    val back: () -> Unit = { navController.popBackStack() }
    NavHost(navController = navController, startDestination = Routes.CHILD_LIST) {
        composable(Routes.CHILD_LIST) {
            ChildListScreen(
                app = app,
                onAddChild = { navController.navigate(Routes.CHILD_FORM) },
                onOpenChild = { childId -> navController.navigate(Routes.childDetail(childId)) },
            )
        }
        // Add mode: the form receives a null childId.
        composable(Routes.CHILD_FORM) {
            ChildFormScreen(app = app, childId = null, onDone = back)
        }
        composable(
            Routes.CHILD_FORM_EDIT,
            arguments = listOf(navArgument("childId") { type = NavType.StringType; nullable = true }),
        ) { entry ->
            ChildFormScreen(app = app, childId = entry.arguments?.getString("childId"), onDone = back)
        }
        // A missing childId becomes an empty string rather than null, since the detail screen
        // takes a non-null id.
        composable(Routes.CHILD_DETAIL) { entry ->
            val childId = entry.arguments?.getString("childId").orEmpty()
            ChildDetailScreen(
                app = app,
                childId = childId,
                onBack = back,
                onEditChild = { navController.navigate(Routes.childFormEdit(childId)) },
                onAddMeasurement = { navController.navigate(Routes.measurementForm(childId)) },
                onEditMeasurement = { measurementId -> navController.navigate(Routes.measurementForm(childId, measurementId)) },
            )
        }
        // Only measurementId is declared nullable; a null one puts the form in add mode for the
        // child named in the route.
        composable(
            Routes.MEASUREMENT_FORM,
            arguments = listOf(navArgument("measurementId") { type = NavType.StringType; nullable = true }),
        ) { entry ->
            MeasurementFormScreen(
                app = app,
                childId = entry.arguments?.getString("childId").orEmpty(),
                measurementId = entry.arguments?.getString("measurementId"),
                onDone = back,
            )
        }
    }
}
