/*
 * Shows a form with three text fields and a button. Once every field is non-blank, the button
 * posts the values as a JSON object to a server through Volley, then shows a status message. The
 * composable owns the field and message state. AltaArticulo takes the three strings plus a Context
 * and reports back only through its Boolean callback. The button's lambda uses that Boolean to
 * choose the message and, on success, to clear the fields. Nothing is sent while any field is
 * blank.
 */
package com.example.compose001

import android.content.Context
import android.util.Log

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley

import org.json.JSONObject

//crear el componente
@Composable
fun InsertarArticulo() {
    // Read here during composition because the click lambda runs outside composition and still
    // needs a Context to build the Volley queue.
    val context = LocalContext.current

    // Each value is remembered so that typing and the callback's later writes survive
    // recomposition. They start empty, which is also their state after a successful insert.
    var descripcion by remember { mutableStateOf("") }
    var precio by remember { mutableStateOf("") }
    var categoria by remember { mutableStateOf("") }
    // While this stays empty, the result Text below is not composed, so no message shows before
    // the first click.
    var mensaje by remember { mutableStateOf("") }

    //crear la columna
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ){
        //preguntar por la descripción
        OutlinedTextField(
            value = descripcion,
            onValueChange = { descripcion = it },
            modifier = Modifier
                .fillMaxWidth()
                .padding(10.dp),
            label = { Text("Ingrese la descripción") },
            singleLine = true
        )

        //preguntar por el precio

        OutlinedTextField(
            value = precio,
            onValueChange = { precio = it },
            modifier = Modifier
                .fillMaxWidth()
                .padding(10.dp),
            label = { Text("Ingrese el precio") },
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Number
            ),
            singleLine = true
        )
        // Category is free text with no keyboard hint, unlike the price field.
        OutlinedTextField(
            value = categoria,
            onValueChange = { categoria = it },
            modifier = Modifier
                .fillMaxWidth()
                .padding(10.dp),
            label = { Text("Ingrese la categoria") },
            singleLine = true
        )

        //crear el boton
        Button(
            onClick = {
                //validación de los campos
                if (descripcion.isNotBlank() && precio.isNotBlank() && categoria.isNotBlank()){

                    //envío los campos al servidor
                    AltaArticulo(descripcion, precio, categoria, context) { exitoso ->
                        if (exitoso) {
                            // This runs later, from Volley's listener, so the message changes when
                            // the server answers, not on click. Volley delivers responses on the
                            // main thread by default, which is where this Compose state is
                            // written.
                            mensaje = "Se cargaron los datos correctamente"
                            // Fields are cleared only on success, so a failed insert keeps the
                            // user's input for another try.
                            descripcion = ""
                            precio = ""
                            categoria = ""
                        } else {
                            mensaje = "Problemas en la carga"
                        }
                    }
                } else {
                    // isNotBlank rejects whitespace-only input, so a field holding "  " also lands
                    // here and no request is made.
                    mensaje = "Por favor complete todos los campos"
                }
            },
            modifier = Modifier
                .padding(10.dp)
        ) {
            Text("Insertar")
        }

        //mostrar los mensajes

        if (mensaje.isNotEmpty()) {
            // Shows whichever of the three messages was set last.
            Text(
                text = mensaje,
                modifier = Modifier.padding(10.dp)
            )
        }

    }

}

//envía el artículo al servidor por POST e informa el resultado
fun AltaArticulo(
    descripcion: String,
    precio: String,
    categoria: String,
    contexto: Context,
    respuesta: (Boolean) -> Unit
){

    // Any exception while building or queuing the request is turned into respuesta(false), so
    // setup failures also reach the caller.
    try {

        //creo la cola de requerimientos server
        val requestQueue = Volley.newRequestQueue(contexto)

        //url del servidor
        val url = "http://servidor.example/consultas/insertar_articulo.php"

        //envio de los datos en formato json
        val parametros = JSONObject().apply {
            // Price is sent as the exact typed string. Nothing here parses or filters it into a
            // number.
            put ("descripcion", descripcion)
            put ("precio", precio)
            put ("categoria", categoria)
        }

        Log.d("AltaArticulo", "Enviando datos: $parametros")

        //pedir una respuesta del server
        val requerimiento = object : JsonObjectRequest(
            Request.Method.POST,
            url,
            parametros,
            Response.Listener<JSONObject> { response ->

                Log.d("AltaArticulo", "Respuesta recibida: $response")
                try {
                    // Missing keys fall back to an empty string or false, so an absent field can
                    // never count as success.
                    val resultado = response.optString("respuesta", "")
                    val success = response.optBoolean("success", false)
                    val status = response.optString("status", "")

                    // Several response shapes count as success. For example, {"status":"SUCCESS"}
                    // or {"respuesta":"Ok"} gives true, while {"respuesta":"error"} with no other
                    // keys gives false.
                    if (resultado.equals("ok", ignoreCase = true) ||
                        success ||
                        status.equals("ok", ignoreCase = true) ||
                        status.equals("success", ignoreCase = true)
                    ) {
                        respuesta(true)
                    } else {
                        Log.d("AltaArticulo", "Respuesta no reconocida como exitosa")
                        respuesta(false)
                    }
                } catch (e: Exception) {

                    Log.e("AltaArticulo", "Error al procesar respuesta: ${e.message}")
                    respuesta(false)
                }

            },

            Response.ErrorListener { error ->
                    Log.e("AltaArticulo", "Error en la petición: ${error.message}")


                    // networkResponse is null when no HTTP answer arrived, for example on a
                    // timeout or with no connection. Only the final false is reported then.
                    error.networkResponse?.let { networkResponse ->
                        Log.e("AltaArticulo", "Código de error: ${networkResponse.statusCode}")
                        // The raw body bytes are decoded as UTF-8 only for logging.
                        val errorData = String(networkResponse.data, Charsets.UTF_8)
                        Log.e("AltaArticulo", "Datos: $errorData")


                        // A 200 status that still reaches the error listener is reported as
                        // success instead of failure.
                        if (networkResponse.statusCode == 200) {
                            Log.d("AltaArticulo", "Código 200 - considerando como éxito")
                            respuesta(true)
                            // Returning at the lambda's label skips the respuesta(false) below, so
                            // the callback fires only once for this error.
                            return@ErrorListener
                        }
                    }
                    // Reached for every other error, with or without an HTTP response.
                    respuesta(false)
            }
        ) {
            // Replaces the request's body content type with JSON in UTF-8.
            override fun getBodyContentType(): String {
                return "application/json; charset=utf-8"
            }
        }
        //se envía la petición
        requestQueue.add(requerimiento)
    } catch (e: Exception) {
        Log.e("AltaArticulo", "Error general: ${e.message}")
        respuesta(false)
    }
}
