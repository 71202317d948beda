/*
 * Provides the mod's chat and command text in one of fifteen built-in languages, kept as editable
 * JSON files under the Fabric config directory. Each call to load first has register write a
 * default file for every built-in language whose file is not already present. It then reads the
 * file named by Backups.config.lang into a static map, falling back to en.json when that file is
 * missing. Lookups go through get, which returns the stored text or, when a key is absent, the key
 * itself. The map is shared static state, replaced whole on each successful read, so load must run
 * before get returns anything other than keys.
 */
package net.pelveno;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;

/**
 * All members are static, so the class keeps no per-instance state and is used without creating an
 * object.
 */
public class Localization {
    /**
     * One instance is shared for reading and writing; pretty printing makes the written default
     * files indented with one key per line, so they are easy to edit by hand.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Starts empty, so until load succeeds get returns every key unchanged. load swaps in a new
     * map by reassignment rather than merging, so keys missing from the chosen file are not filled
     * in from any other language.
     */
    private static Map<String, String> translations = new HashMap<>();

    /**
     * Order matters: the defaults are written first so that, on a fresh install, the file read at
     * the end already exists for any built-in language. Backups.config must already be loaded,
     * because its lang field picks the file. Calling load again rereads the file, which picks up
     * hand edits or a changed lang setting.
     */
    public static void load() {
        // Resolves to the backups/localization folder inside the Fabric config directory. register
        // builds the same path on its own, so the two must be kept in step if the folder moves.
        File dir = new File(FabricLoader.getInstance().getConfigDir().toFile(), "backups/localization");
        // A creation failure is only logged and the method carries on. Each register write then
        // fails and is ignored, and the read below lands in the catch, leaving translations as it
        // was.
        if (!dir.exists()) if (!dir.mkdirs()) Backups.LOGGER.error("Could not create localization directory!");

        // --- АНГЛИЙСКИЙ (EN) ---
        register("en",
                "The backup process has been initiated. Please wait...",
                "System state successfully archived to: %s",
                "CRITICAL ERROR: Failed to create world backup. Check console for details.",
                "ATTENTION: Scheduled system backup will start in %s.",
                "EMERGENCY RECOVERY: Server will shut down and restore world in %s seconds!",
                "Configuration update: Parameter %s has been successfully set to %s.",
                "System Commands: /backups <create|recover|config> [parameters]",
                "ERROR: File not specified! Use: /backups recover <filename.tar.gz>",
                "Available keys: enabled, lang, offset, maxBackups, interval",
                "Immediately creates a full archive of the current world state.",
                "Initiates a world restoration from a selected archive and restarts the server.",
                "Allows you to view and modify mod settings and parameters on the fly."
        );

        // --- РУССКИЙ (RU) ---
        register("ru",
                "Процесс резервного копирования запущен. Пожалуйста, подождите...",
                "Состояние системы успешно архивировано в файл: %s",
                "КРИТИЧЕСКАЯ ОШИБКА: Не удалось создать бэкап мира. Проверьте логи сервера.",
                "ВНИМАНИЕ: Автоматическое резервное копирование начнется через %s.",
                "ВОССТАНОВЛЕНИЕ: Сервер будет остановлен для подмены мира через %s секунд!",
                "Обновление конфигурации: Параметр %s был успешно изменен на %s.",
                "Команды управления: /backups <create|recover|config> [аргументы]",
                "ОШИБКА: Файл не указан! Используйте: /backups recover <имя_файла.tar.gz>",
                "Доступные ключи настроек: enabled, lang, offset, maxBackups, interval",
                "Мгновенно создает полный архив текущего состояния вашего игрового мира.",
                "Запускает процесс отката мира к выбранному архиву и перезагружает сервер.",
                "Позволяет просматривать и изменять настройки мода прямо в процессе игры."
        );

        // --- НЕМЕЦКИЙ (DE) ---
        register("de",
                "Der Sicherungsvorgang wurde gestartet. Bitte warten...",
                "Systemzustand erfolgreich archiviert unter: %s",
                "KRITISCHER FEHLER: Welt-Backup fehlgeschlagen. Überprüfen Sie die Konsole.",
                "ACHTUNG: Geplante Systemsicherung beginnt in %s.",
                "NOTFALL-WIEDERHERSTELLUNG: Server wird gestoppt und Welt in %s Sekunden wiederhergestellt!",
                "Konfigurationsaktualisierung: Parameter %s wurde erfolgreich auf %s gesetzt.",
                "Systembefehle: /backups <create|recover|config> [parameter]",
                "FEHLER: Datei nicht angegeben! Verwendung: /backups recover <dateiname.tar.gz>",
                "Verfügbare Schlüssel: enabled, lang, offset, maxBackups, interval",
                "Erstellt sofort ein vollständiges Archiv des aktuellen Weltzustands.",
                "Leitet eine Weltwiederherstellung ein und startet den Server neu.",
                "Ermöglicht das Anzeigen und Ändern von Mod-Einstellungen im laufenden Betrieb."
        );

        // --- ФРАНЦУЗСКИЙ (FR) ---
        register("fr",
                "Le processus de sauvegarde a été initié. Veuillez patienter...",
                "État du système archivé avec succès sous : %s",
                "ERREUR CRITIQUE : Échec de la sauvegarde du monde. Vérifiez la console.",
                "ATTENTION : La sauvegarde programmée commencera dans %s.",
                "RÉCUPÉRATION D'URGENCE : Le serveur va s'arrêter et restaurer le monde dans %s secondes !",
                "Mise à jour : Le paramètre %s a été défini sur %s.",
                "Commandes : /backups <create|recover|config> [paramètres]",
                "ERREUR : Fichier non spécifié ! Usage : /backups recover <nom_du_fichier.tar.gz>",
                "Clés disponibles : enabled, lang, offset, maxBackups, interval",
                "Crée immédiatement une archive complète de l'état actuel du monde.",
                "Initie une restauration à partir d'une archive et redémarre le serveur.",
                "Permet de modifier les paramètres du mod à la volée."
        );

        // --- ИСПАНСКИЙ (ES) ---
        register("es",
                "Se ha iniciado el proceso de copia de seguridad. Por favor, espere...",
                "Estado del sistema archivado con éxito en: %s",
                "ERROR CRÍTICO: Error al crear la copia del mundo. Revise la consola.",
                "ATENCIÓN: La copia de seguridad programada comenzará en %s.",
                "RECUPERACIÓN DE EMERGENCIA: ¡El servidor se detendrá y restaurará el mundo en %s segundos!",
                "Actualización: El parámetro %s se ha establecido con éxito en %s.",
                "Comandos: /backups <create|recover|config> [parámetros]",
                "ERROR: ¡Archivo no especificado! Use: /backups recover <archivo.tar.gz>",
                "Claves disponibles: enabled, lang, offset, maxBackups, interval",
                "Crea instantáneamente un archivo completo del estado actual del mundo.",
                "Inicia la restauración desde un archivo y reinicia el servidor.",
                "Permite modificar la configuración del mod sobre la marcha."
        );

        // --- ИТАЛЬЯНСКИЙ (IT) ---
        register("it",
                "Il processo di backup è stato avviato. Attendere prego...",
                "Stato del sistema archiviato con successo in: %s",
                "ERRORE CRITICO: Impossibile creare il backup del mondo.",
                "ATTENZIONE: Il backup pianificato inizierà tra %s.",
                "RIPRISTINO DI EMERGENZA: Il server si fermerà e ripristinerà il mondo tra %s secondi!",
                "Aggiornamento: Il parametro %s è stato impostato su %s.",
                "Comandi: /backups <create|recover|config> [parametri]",
                "ERRORE: File non specificato! Uso: /backups recover <nome_file.tar.gz>",
                "Chiavi disponibili: enabled, lang, offset, maxBackups, interval",
                "Crea immediatamente un archivio completo del mondo attuale.",
                "Inizia il ripristino da un archivio e riavvia il server.",
                "Consente di modificare le impostazioni del mod in tempo reale."
        );

        // --- ПОЛЬСКИЙ (PL) ---
        register("pl",
                "Proces tworzenia kopii zapasowej został rozpoczęty. Czekaj...",
                "Stan systemu pomyślnie zarchiwizowany w: %s",
                "BŁĄD KRYTYCZNY: Nie udało się utworzyć kopii zapasowej świata.",
                "UWAGA: Zaplanowana kopia zapasowa rozpocznie się za %s.",
                "RESTART AWARYJNY: Serwer zatrzyma się i przywróci świat za %s sekund!",
                "Aktualizacja: Parametr %s został ustawiony na %s.",
                "Komendy: /backups <create|recover|config> [parametry]",
                "BŁĄD: Nie określono pliku! Użyj: /backups recover <nazwa_pliku.tar.gz>",
                "Dostępne klucze: enabled, lang, offset, maxBackups, interval",
                "Natychmiast tworzy pełne archiwum aktualnego stanu świata.",
                "Inicjuje przywracanie świata z archiwum i restartuje serwer.",
                "Pozwala na zmianę ustawień modu w locie."
        );

        // --- УКРАИНСКИЙ (UK) ---
        register("uk",
                "Процес резервного копіювання розпочато. Будь ласка, зачекайте...",
                "Стан системи успішно архівовано у файл: %s",
                "КРИТИЧНА ПОМИЛКА: Не вдалося створити резервну копію світу.",
                "УВАГА: Планове резервне копіювання розпочнеться через %s.",
                "ВІДНОВЛЕННЯ: Сервер буде зупинено для відновлення світу через %s секунд!",
                "Оновлення: Параметр %s успішно змінено на %s.",
                "Команди: /backups <create|recover|config> [аргументи]",
                "ПОМИЛКА: Файл не вказано! Використовуйте: /backups recover <ім'я.tar.gz>",
                "Доступні ключі: enabled, lang, offset, maxBackups, interval",
                "Миттєво створює повний архів поточного стану світу.",
                "Запускає процес відновлення світу з архіву та перезавантажує сервер.",
                "Дозволяє змінювати налаштування мода прямо під час гри."
        );

        // --- КИТАЙСКИЙ (ZH) ---
		register("zh",
                "备份进程已启动。请稍候...",
                "系统状态已成功归档至：%s",
                "严重错误：无法创建世界备份。请检查控制台。",
                "注意：计划的系统备份将在 %s 后开始。",
                "紧急恢复：服务器将在 %s 秒后关闭并恢复世界！",
                "配置更新：参数 %s 已成功设置为 %s。",
                "系统命令：/backups <create|recover|config> [参数]",
                "错误：未指定文件！用法：/backups recover <文件名.tar.gz>",
                "可用按键：enabled, lang, offset, maxBackups, interval",
                "立即创建当前世界状态的完整归档。",
                "从选定的归档启动世界恢复并重启服务器。",
                "允许您即时修改插件设置和参数。"
        );

        // --- ЯПОНСКИЙ (JA) ---
        register("ja",
                "バックアッププロセスが開始されました。お待ちください...",
                "システムの状態が正常にアーカイブされました: %s",
                "致命的なエラー: ワールドのバックアップに失敗しました。",
                "注意: スケジュールされたバックアップが %s 後に開始されます。",
                "緊急リカバリ: サーバーを停止し、%s 秒後にワールドを復元します！",
                "設定の更新: パラメータ %s が %s に正常に設定されました。",
                "コマンド: /backups <create|recover|config> [パラメータ]",
                "エラー: ファイルが指定されていません！ 使用法: /backups recover <ファイル名.tar.gz>",
                "利用可能なキー: enabled, lang, offset, maxBackups, interval",
                "現在のワールド状態のフルアーカイブを即座に作成します。",
                "選択したアーカイブからワールドの復元を開始し、サーバーを再起動します。",
                "Modの設定やパラメータを即座に変更できます。"
        );

        // --- КОРЕЙСКИЙ (KO) ---
		register("ko",
                "백업 프로세스가 시작되었습니다. 잠시만 기다려 주십시오...",
                "시스템 상태가 다음 파일로 성공적으로 저장되었습니다: %s",
                "치명적 오류: 월드 백업을 생성하지 못했습니다.",
                "주의: 예약된 시스템 백업이 %s 후에 시작됩니다.",
                "긴급 복구: 서버가 종료되고 %s초 후에 월드를 복구합니다!",
                "설정 업데이트: %s 매개변수가 %s(으)로 성공적으로 설정되었습니다.",
                "명령어: /backups <create|recover|config> [매개변수]",
                "오류: 파일이 지정되지 않았습니다! 사용법: /backups recover <파일명.tar.gz>",
                "사용 가능한 키: enabled, lang, offset, maxBackups, interval",
                "현재 월드 상태의 전체 압축 파일을 즉시 생성합니다.",
                "선택한 압축 파일에서 월드 복구를 시작하고 서버를 재시작합니다.",
                "모드 설정 및 매개변수를 즉시 수정할 수 있습니다."
        );

        // --- ТУРЕЦКИЙ (TR) ---
		register("tr",
                "Yedekleme işlemi başlatıldı. Lütfen bekleyin...",
                "Sistem durumu başarıyla arşivlendi: %s",
                "KRİTİK HATA: Dünya yedeği oluşturulamadı. Konsolu kontrol edin.",
                "DİKKAT: Planlanmış yedekleme %s içinde başlayacak.",
                "ACİL KURTARMA: Sunucu kapanacak ve dünyayı %s saniye içinde geri yükleyecek!",
                "Yapılandırma güncellemesi: %s parametresi başarıyla %s olarak ayarlandı.",
                "Sistem Komutları: /backups <create|recover|config> [parametreler]",
                "HATA: Dosya belirtilmedi! Kullanım: /backups recover <dosyaadi.tar.gz>",
                "Mevcut anahtarlar: enabled, lang, offset, maxBackups, interval",
                "Mevcut dünya durumunun tam bir arşivini anında oluşturur.",
                "Seçilen bir arşivden dünya geri yüklemesini başlatır ve sunucuyu yeniden başlatır.",
                "Mod ayarlarını ve parametrelerini anında değiştirmenize olanak tanır."
        );

        // --- ВЬЕТНАМСКИЙ (VI) ---
		register("vi",
                "Quá trình sao lưu đã được bắt đầu. Vui lòng đợi...",
                "Trạng thái hệ thống đã được lưu trữ thành công vào: %s",
                "LỖI NGHIÊM TRỌNG: Không thể tạo bản sao lưu thế giới.",
                "CHÚ Ý: Bản sao lưu hệ thống theo lịch trình sẽ bắt đầu sau %s.",
                "KHÔI PHỤC KHẨN CẤP: Máy chủ sẽ tắt và khôi phục thế giới sau %s giây!",
                "Cập nhật cấu hình: Tham số %s đã được đặt thành %s thành công.",
                "Lệnh hệ thống: /backups <create|recover|config> [tham số]",
                "LỖI: Chưa chỉ định tệp! Sử dụng: /backups recover <tên_tệp.tar.gz>",
                "Các phím có sẵn: enabled, lang, offset, maxBackups, interval",
                "Tạo ngay một bản lưu trữ đầy đủ về trạng thái thế giới hiện tại.",
                "Bắt đầu khôi phục thế giới từ một bản lưu trữ đã chọn và khởi động lại máy chủ.",
                "Cho phép bạn xem và sửa đổi các cài đặt của mod một cách nhanh chóng."
        );
		
		// --- ГОЛЛАНДСКИЙ (NL) ---
        register("nl",
                "Het back-upproces is gestart. Even geduld...",
                "Systeemstatus succesvol gearchiveerd naar: %s",
                "KRITIEKE FOUT: Wereldback-up mislukt. Controleer de console.",
                "LET OP: Geplande systeemback-up start over %s.",
                "NOODHERSTEL: Server wordt gestopt en wereld wordt hersteld in %s seconden!",
                "Configuratie-update: Parameter %s is succesvol ingesteld op %s.",
                "Systeemopdrachten: /backups <create|recover|config> [parameters]",
                "FOUT: Bestand niet gespecificeerd! Gebruik: /backups recover <bestandsnaam.tar.gz>",
                "Beschikbare sleutels: enabled, lang, offset, maxBackups, interval",
                "Maakt onmiddellijk een volledig archief van de huidige wereldstatus.",
                "Start een wereldherstel vanuit een geselecteerd archief en start de server opnieuw op.",
                "Hiermee kunt u mod-instellingen en parameters on-the-fly bekijken en wijzigen."
        );

        // --- ШВЕДСКИЙ (SV) ---
        register("sv",
                "Säkerhetskopieringen har påbörjats. Vänta...",
                "Systemstatus har arkiverats i: %s",
                "KRITISKT FEL: Misslyckades med att skapa säkerhetskopia.",
                "OBSERVERA: Schemalagd säkerhetskopiering börjar om %s.",
                "NÖDÅTERSTÄLLNING: Servern stängs av och återställer världen om %s sekunder!",
                "Konfigurationsuppdatering: Parameter %s har ställts in till %s.",
                "Systemkommandon: /backups <create|recover|config> [parametrar]",
                "FEL: Fil ej angiven! Använd: /backups recover <filnamn.tar.gz>",
                "Tillgängliga nycklar: enabled, lang, offset, maxBackups, interval",
                "Skapar omedelbart ett fullständigt arkiv av världens nuvarande tillstånd.",
                "Initierar en återställning från ett valt arkiv och startar om servern.",
                "Gör det möjligt att visa och ändra modinställningar och parametrar direkt."
        );

        // The lang value is used directly as the file name, so lang "de" reads de.json. A language
        // outside the built-in set works by placing a matching JSON file in this folder, since
        // only the file's existence is checked.
        File file = new File(dir, Backups.config.lang + ".json");
        // Any lang without a file, such as "xx", falls back to en.json. If en.json is also
        // missing, the open below throws and the catch handles it.
        if (!file.exists()) file = new File(dir, "en.json");

        // UTF-8 is named explicitly so Cyrillic, CJK and accented text reads the same whatever the
        // platform's default charset is. This matches the encoding register uses when writing the
        // files.
        try (InputStreamReader isr = new InputStreamReader(new FileInputStream(file), "UTF-8")) {
            // Each entry of the JSON object becomes a map entry; an empty file makes Gson return
            // null rather than a map.
            Map<String, String> map = GSON.fromJson(isr, HashMap.class);
            // Null is skipped, so an empty file does not wipe out previously loaded translations.
            if (map != null) translations = map;
        } catch (Exception e) {
            // Covers a missing file, an unreadable stream or malformed JSON. translations keeps
            // its earlier contents, which on the first call is the empty map, so get then echoes
            // keys back.
            Backups.LOGGER.error("Localization loading failed, using internal defaults.");
        }
    }

    /**
     * Writes one language's default file, with one argument per message key in a fixed order.
     * Adding a key therefore means adding a parameter and an argument to every register call. An
     * existing file is never overwritten, so hand-edited text survives restarts. A file created
     * earlier will not gain keys added here later, and those keys resolve to themselves through
     * get.
     */
    private static void register(String lang, String start, String success, String fail, String alert, String recovery, String configUpdated, String usage, String specify, String keys, String descCreate, String descRecover, String descConfig) {
        // Same folder that load creates and reads from; the language code becomes the file name,
        // so register("en", ...) targets en.json.
        File file = new File(FabricLoader.getInstance().getConfigDir().toFile(), "backups/localization/" + lang + ".json");
        // Returning early is what preserves user edits, and it also means these built-in strings
        // only take effect for files that do not exist yet.
        if (file.exists()) return;
        // A LinkedHashMap keeps insertion order, so the written file lists keys in the order they
        // are put below.
        Map<String, String> entries = new LinkedHashMap<>();
        // Strings use Minecraft's § formatting codes. This prefix is shared by the informational
        // messages, while the failure and recovery lines use different codes so they stand out.
        String prefix = "§8[§9Backups§8] §7";
        // With the English text, this stores backup_start as the prefix followed by "The backup
        // process has been initiated. Please wait...". The %s placeholders in other values are
        // kept as they are, and get does not fill them, so substitution is left to whoever uses
        // the returned text.
        entries.put("backup_start", prefix + start);
        entries.put("backup_success", prefix + success);
        // Uses the same bracketed tag as the prefix but a different trailing code, so failures
        // render in a different colour from normal notices.
        entries.put("backup_fail", "§8[§9Backups§8] §c" + fail);
        entries.put("alert_time", prefix + alert);
        // Recovery gets its own bracketed marker instead of the mod tag.
        entries.put("recovery_start", "§8[§4!§8] §f" + recovery);
        entries.put("config_updated", prefix + configUpdated);
        // Command help lines carry only a single leading format code and no tag.
        entries.put("cmd_usage", "§6" + usage);
        entries.put("cmd_specify_file", "§c" + specify);
        entries.put("cmd_config_keys", "§e" + keys);
        // The three description entries get no formatting codes at all, so they are stored exactly
        // as passed in.
        entries.put("desc_create", descCreate);
        entries.put("desc_recover", descRecover);
        entries.put("desc_config", descConfig);
        // Any failure while opening or writing, for example when the folder could not be created,
        // is swallowed, and no file is left for this language.
        try (OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(file), "UTF-8")) {
            GSON.toJson(entries, osw);
        } catch (Exception ignored) {}
    }

    /**
     * Returns the raw template stored for key in the loaded language. An unknown key, or any key
     * before a successful load, comes back unchanged: with an empty map, get("backup_start") gives
     * "backup_start".
     */
    public static String get(String key) {
        return translations.getOrDefault(key, key);
    }
}
