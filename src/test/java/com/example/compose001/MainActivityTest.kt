/*
 * Robolectric tests drive MainActivity's Compose form through its semantics tree. Each test fills
 * the three labelled fields, clicks "Insertar", then polls the main looper until a status message
 * appears. The empty-price test checks that the other fields keep their text. The insert test
 * checks that all fields are cleared and that one matching row exists in a SQLite file under the
 * temp dir.
 */
package com.example.compose001

import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.os.Looper
import android.view.ViewGroup

import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

//necesita el stand-in del servidor en 127.0.0.1:8080 (ver README)
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    //arrancar MainActivity como lo hace el host
    private val actividad = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /**
     * flattens the tree depth-first, root first; assumes the content view's first child wraps a
     * view whose first child is the Compose root.
     */
    private fun nodos(): List<SemanticsNode> {
        val vista = actividad.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup
        fun todos(n: SemanticsNode): List<SemanticsNode> = listOf(n) + n.children.flatMap { todos(it) }
        return todos((vista.getChildAt(0) as ViewRootForTest).semanticsOwner.rootSemanticsNode)
    }

    /**
     * null for nodes without Text; several text parts are joined with ", ".
     */
    private fun texto(n: SemanticsNode) = n.config.getOrNull(SemanticsProperties.Text)?.joinToString { it.text }

    /**
     * single throws unless exactly one editable node carries the label; the SetText check skips
     * plain text with the same string.
     */
    private fun campo(etiqueta: String) = nodos().single { texto(it) == etiqueta && SemanticsActions.SetText in it.config }

    private fun valor(etiqueta: String) = campo(etiqueta).config[SemanticsProperties.EditableText].text

    private val etiquetas = listOf("Ingrese la descripción", "Ingrese el precio", "Ingrese la categoria")

    /**
     * zip pairs labels with values in order, so missing values leave later fields untouched.
     */
    private fun llenarEInsertar(vararg valores: String) {
        etiquetas.zip(valores).forEach { (e, v) -> campo(e).config[SemanticsActions.SetText].action!!(AnnotatedString(v)) }
        // lets pending recomposition run so the click sees the new field values.
        shadowOf(Looper.getMainLooper()).idle()
        nodos().single { texto(it) == "Insertar" }.config[SemanticsActions.OnClick].action!!()
    }

    //esperar (acotado) el mensaje que llega por el hilo principal
    private fun esperarMensaje(mensaje: String) {
        // at most 100 tries, about 10 seconds of sleep before failing.
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (nodos().any { texto(it) == mensaje }) return
            Thread.sleep(100)
        }
        throw AssertionError("no se mostró: $mensaje")
    }

    @Test
    fun campoVacioNoSeEnvia() {
        llenarEInsertar("Lapiz", "", "Libreria")
        esperarMensaje("Por favor complete todos los campos")
        assertEquals("Lapiz", valor("Ingrese la descripción"))
        assertEquals("Libreria", valor("Ingrese la categoria"))
    }

    @Test
    fun insertaElArticulo() {
        // nanoTime keeps the description unique, so rows left by earlier runs cannot push the
        // count above 1.
        val descripcion = "Goma ${System.nanoTime()}"
        llenarEInsertar(descripcion, "12.5", "Libreria")
        esperarMensaje("Se cargaron los datos correctamente")
        // the joined text is empty only if every field was cleared.
        assertEquals("", etiquetas.joinToString("") { valor(it) })
        //el artículo quedó en la tabla del stand-in
        val db = SQLiteDatabase.openDatabase(System.getProperty("java.io.tmpdir") + "/articulos.sqlite", null, SQLiteDatabase.OPEN_READONLY)
        assertEquals(1, DatabaseUtils.longForQuery(db, "SELECT count(*) FROM articulos WHERE descripcion = ? AND precio = 12.5", arrayOf(descripcion)))
        db.close()
    }

    @Test
    fun precioNoNumericoFalla() {
        llenarEInsertar("Regla", "doce", "Libreria")
        esperarMensaje("Problemas en la carga")
    }
}
