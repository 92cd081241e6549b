<?php
// stand-in de servidor.example para consultas/insertar_articulo.php:
// guarda el artículo que llega como json en la tabla articulos de SQLite (carpeta temporal)
header('Content-Type: application/json');
$d = json_decode(file_get_contents('php://input'), true);
try {
    $db = new PDO('sqlite:' . sys_get_temp_dir() . '/articulos.sqlite', null, null, [PDO::ATTR_ERRMODE => PDO::ERRMODE_EXCEPTION]);
    //la tabla rechaza un campo que falta o vacío y un precio que no es número
    $db->exec("CREATE TABLE IF NOT EXISTS articulos (descripcion TEXT NOT NULL CHECK (descripcion <> ''),
        precio REAL NOT NULL, categoria TEXT NOT NULL CHECK (categoria <> '')) STRICT");
    $db->prepare('INSERT INTO articulos VALUES (?, ?, ?)')
        ->execute([$d['descripcion'] ?? null, $d['precio'] ?? null, $d['categoria'] ?? null]);
    echo json_encode(['respuesta' => 'ok']);
} catch (PDOException $e) {
    http_response_code(400);
    echo json_encode(['respuesta' => 'error']);
}
