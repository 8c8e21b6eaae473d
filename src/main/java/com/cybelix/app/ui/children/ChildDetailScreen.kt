/*
 * Shows one child with a tab for the measurement table and one for the growth chart, both fed by
 * the same list. The child is loaded once per childId, while the measurements come from a flow
 * that emits again after every write. Top-bar actions open the child form, a delete confirmation,
 * and a menu for CSV export and import through the system file pickers. Each picked file is
 * handled in a coroutine of this screen's scope, which is cancelled when the screen leaves
 * composition.
 */
package com.cybelix.app.ui.children

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import com.cybelix.app.CybeLixApp
import com.cybelix.app.data.local.ChildEntity
import com.cybelix.app.ui.chart.GrowthChartScreen
import com.cybelix.app.ui.measurements.MeasurementListContent
import com.cybelix.app.ui.theme.appTopBarColors
import kotlinx.coroutines.launch

/** A child's measurements table and growth chart, as two tabs, with its edit, delete and CSV actions. */
@Composable
fun ChildDetailScreen(
    app: CybeLixApp,
    childId: String,
    onBack: () -> Unit,
    onEditChild: () -> Unit,
    onAddMeasurement: () -> Unit,
    onEditMeasurement: (String) -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Read once per childId and never refreshed while composed, so it is null until the lookup
    // returns and stays null if no row has that id.
    val child by produceState<ChildEntity?>(null, childId) { value = app.childRepository.getById(childId) }
    // Remembered per childId so recomposition reuses one flow instead of restarting its
    // collection.
    val measurementsFlow = remember(childId) { app.measurementRepository.observeForChild(childId) }
    // Kept as a State object rather than delegated, since the export, import and delete blocks
    // take the State itself; empty until the first emission.
    val measurements = measurementsFlow.collectAsState(initial = emptyList())
    // A MutableState rather than a delegate, because it is handed to the dialog's hide and delete
    // actions.
    val showDeleteConfirm = remember { mutableStateOf(false) }
    var showMenu by remember { mutableStateOf(false) }
    var selectedTab by remember { mutableIntStateOf(0) }

    // A null uri means the picker closed without a file, and nothing runs.
    val exportLauncher = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("text/csv")) { uri ->
        if (uri != null) scope.launch { ExportMeasurementsBlock(context, uri, measurements).run() }
    }
    val importLauncher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri != null) scope.launch { ImportMeasurementsBlock(context, uri, measurements, app, childId).run() }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(child?.name.orEmpty()) },
                navigationIcon = {
                    IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Retour") }
                },
                actions = {
                    IconButton(onClick = onEditChild) { Icon(Icons.Filled.Edit, contentDescription = "Modifier") }
                    IconButton(onClick = { showDeleteConfirm.value = true }) {
                        Icon(Icons.Filled.Delete, contentDescription = "Supprimer l'enfant")
                    }
                    IconButton(onClick = { showMenu = true }) { Icon(Icons.Filled.MoreVert, contentDescription = "Plus") }
                    DropdownMenu(expanded = showMenu, onDismissRequest = { showMenu = false }) {
                        DropdownMenuItem(
                            text = { Text("Exporter") },
                            onClick = {
                                showMenu = false
                                exportLauncher.launch("mesures-${child?.name.orEmpty()}.csv")
                            },
                        )
                        DropdownMenuItem(
                            text = { Text("Importer") },
                            onClick = {
                                showMenu = false
                                importLauncher.launch(arrayOf("text/*"))
                            },
                        )
                    }
                },
                colors = appTopBarColors(),
            )
        },
        floatingActionButton = {
            FloatingActionButton(onClick = onAddMeasurement) { Icon(Icons.Filled.Add, contentDescription = "Ajouter une mesure") }
        },
    ) { padding ->
        val current = child ?: return@Scaffold
        // Reached only after the child has loaded; until then the body stays empty while the bars
        // and the add button show.
        Column(Modifier.fillMaxSize().padding(padding)) {
            // Tab 0 is the measurement table and tab 1 the chart; the choice is kept with
            // remember, so it restarts at 0 when this composition is recreated.
            TabRow(selectedTabIndex = selectedTab) {
                Tab(selected = selectedTab == 0, onClick = { selectedTab = 0 }, text = { Text("Mesures") })
                Tab(selected = selectedTab == 1, onClick = { selectedTab = 1 }, text = { Text("Courbes") })
            }
            Box(Modifier.fillMaxSize()) {
                if (selectedTab == 0) {
                    // remember with no key keeps one delete action for the life of this
                    // composition.
                    MeasurementListContent(
                        child = current,
                        measurements = measurements.value,
                        referenceRepository = app.growthReferenceRepository,
                        onEdit = onEditMeasurement,
                        onDelete = remember { MeasurementDeleteAction(scope, app) },
                    )
                } else {
                    GrowthChartScreen(current, measurements.value, app.growthReferenceRepository)
                }
            }
        }
    }

    // Copied to a local val because a delegated property can't be smart-cast to non-null.
    val deletable = child
    if (showDeleteConfirm.value && deletable != null) {
        // Tapping outside and pressing the cancel button both use the same hide action on
        // showDeleteConfirm.
        AlertDialog(
            onDismissRequest = HideDeleteConfirmAction(showDeleteConfirm),
            title = { Text("Supprimer ${deletable.name} ?") },
            text = { Text("L'enfant et toutes ses mesures seront supprimés.") },
            confirmButton = {
                TextButton(onClick = DeleteChildAction(scope, showDeleteConfirm, app, deletable, onBack, measurements)) {
                    Text("Supprimer")
                }
            },
            dismissButton = { TextButton(onClick = HideDeleteConfirmAction(showDeleteConfirm)) { Text("Annuler") } },
        )
    }
}
