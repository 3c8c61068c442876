/*
 * Shows a blocking alert that asks the user to reinstall the app from Google Play, with text in
 * the device's language. The constructor fills five text fields once from the activity's locale,
 * so they are set before showReinstallDialog reads them. Showing the dialog first logs a screen,
 * an event and a crash-log line. It then picks one of two message variants, error code 101 with an
 * extra detail line for system apps and 100 otherwise. Both buttons clear the shared AppState
 * showing flag and finish the activity; the positive one also opens the store page, and only the
 * negative one records a cancel. If building the dialog fails, the message is shown as a Toast
 * instead.
 */
package com.jalravia.period.dialog;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.text.Html;
import android.widget.Toast;

import com.dralavia.periodcalendar.app.AppState;
import com.jalravia.period.analytics.AnalyticsHelper;
import com.jalravia.period.analytics.AppUtils;
import com.jalravia.period.analytics.GooglePlayUtils;
import com.jalravia.period.log.CrashLogger;

import java.util.Locale;

/**
 * Holds no static state of its own; each instance is bound to one activity and a snapshot of
 * localized text taken at construction.
 */
public class ReinstallDialog {
	/**
	 * Used for resources, analytics context, building the dialog, starting the store intent and
	 * finishing when a button is pressed.
	 */
	private Activity activity;

	/**
	 * Every branch of loadStrings assigns all five text fields, so none of them is null once the
	 * constructor returns.
	 */
	private String title;
    private String message;
    private String detail;
    private String positiveLabel;
    private String negativeLabel;

	/**
	 * Strings are loaded here and never refreshed, so a locale change after construction is only
	 * picked up by a new instance.
	 */
	public ReinstallDialog(Activity activity){
		this.activity=activity;
        loadStrings();
	}


	/**
	 * secondInfo becomes the analytics event's second field and is appended to the crash log,
	 * letting reports tell apart the situations that triggered the prompt.
	 */
	public void showReinstallDialog(String secondInfo){
        // Only exceptions thrown while logging, building or showing the dialog reach the catches
        // below; the click listeners run after this method has returned, so their exceptions are
        // not caught here.
        try {
            // Logging runs before the dialog is built, so a failure in any of these calls skips
            // the dialog and ends in the Toast fallback.
            AnalyticsHelper.getInstance().sendScreen(activity, "提示重装对话框");
            AnalyticsHelper.getInstance().sendEvent(activity, "提示重装对话框", secondInfo, "", null);
            CrashLogger.getInstance().writeLog(activity, "提示重装:"+secondInfo);
            AppAlertDialog.AppAlertDialogBuilder builder = new AppAlertDialog.AppAlertDialogBuilder(activity);
            builder.setTitle(title);
            // System apps get the extra detail sentence and code 101; everything else gets code
            // 100, and the chosen code is also written to the crash log so logs match what the
            // user saw.
            if( AppUtils.isSystemApp(activity)) {
                // message and detail are joined with no separator before the line break, and the
                // whole string is parsed as HTML so the code can be rendered in red.
                builder.setMessage( Html.fromHtml(message + detail + "<br>" + "ErrorCode : <font color='red'>101</font>"));
                CrashLogger.getInstance().writeLog(activity, "101");
            }
            else {
                builder.setMessage(Html.fromHtml(message + "<br>ErrorCode : <font color='red'>100</font>"));
                CrashLogger.getInstance().writeLog(activity, "100");
            }
            // Made non-cancelable so the only ways out are the two buttons, each of which clears
            // the showing flag and finishes the activity.
            builder.setCancelable(false);
            builder.setPositiveButton(positiveLabel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The flag is cleared before anything else in the handler, so it is reset even
                    // if the intent launch below throws.
                    AppState.getInstance().reinstallDialogShowing=false;
					try {
						// The store-specific intent is tried first; if no activity can handle it,
						// the catch reports the failure with code 0 and retries with a plain view
						// intent for the same URL.
						activity.startActivity(GooglePlayUtils.getPlayStoreIntent(activity, "https://play.google.com/store/apps/details?id=com.example.app"));
					} catch (ActivityNotFoundException e) {
                        // The numeric argument tells the three reported failure points apart: 0
                        // for the store launch, 1 for dismiss, 2 for building the dialog.
                        AnalyticsHelper.getInstance().reportError(activity, TAG, 0, e, "");
						activity.startActivity(GooglePlayUtils.getViewIntent(activity, "https://play.google.com/store/apps/details?id=com.example.app"));
					}
					// The activity is finished whether the first or the fallback intent was
					// started, so the user lands in the store with this screen gone.
					activity.finish();
                    // dismiss runs after finish has been requested, so it is guarded; a failure is
                    // reported with code 1 instead of escaping the click handler.
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        AnalyticsHelper.getInstance().reportError(activity, TAG, 1, e, "");
                        e.printStackTrace();
                    }
                }
            });
            builder.setNegativeButton(negativeLabel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Only this button sets reinstallCancelled, so AppState can distinguish a
                    // declined prompt from an accepted one; the activity is finished without
                    // opening the store.
                    AppState.getInstance().reinstallCancelled=true;
                    AppState.getInstance().reinstallDialogShowing=false;
					activity.finish();
                }
            });
            builder.create();
            builder.show();
        } catch (Exception e) {
            // Code 2 marks a failure while setting up or showing the dialog, as opposed to inside
            // a button handler.
            AnalyticsHelper.getInstance().reportError(activity, TAG, 2, e, "");
            // message is always non-null here because the constructor has run, so the Toast still
            // tells the user to reinstall even when no dialog could be shown.
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }catch (Error error) {
            error.printStackTrace();
        }
	}
	/**
	 * Passed as the source tag in every reportError call above; a static field may be referenced
	 * from methods declared before it.
	 */
	private static final String TAG = "ReinstallDialog";

	/**
	 * Chains of locale checks where the first match wins; a locale that matches no branch falls to
	 * the English strings at the end.
	 */
	private void loadStrings() {
        // Read from the activity's current resource configuration, so the app's configured locale
        // is used, which may differ from the system's.
        Locale locale = activity.getResources().getConfiguration().locale;
        // Languages listed without a country are matched on the language code alone, so
        // "fr_FR" or "fr_CA" both match French.
        if (locale.getLanguage().equals(Locale.FRENCH.getLanguage())) {

            title = "Incliner";
            // message and detail are later passed through Html.fromHtml, so any markup in them is
            // interpreted, while title and the button labels are used as plain text.
            message = "Fichier corrompu, s'il vous plaît réinstaller l'application à partir de Google Play. Ne vous inquiétez pas, vos données seront automatiquement restaurées après la réinstallation de l'application.";
						// detail is shown only on the system-app path, directly appended to
						// message.
						detail = "Installation de la mémoire interne est fortement recommandé pour le travail correctement.";
            positiveLabel = "réinstaller";
            negativeLabel = "Annuler";
        } else if (locale.equals(Locale.ITALY)) {

            // Reached only when both language and country match, as it_IT; Italian for another
            // country, such as it_CH, falls through to the English default.
            title = "Consiglio";
            message = "File danneggiato, reinstallare l'app da Google Play. Non preoccupatevi, i vostri dati verranno ripristinati automaticamente dopo aver reinstallato l'applicazione.";
						detail = "Installazione di memoria interna è altamente raccomandato per il lavoro correttamente.";
            positiveLabel = "reinstallare";
            negativeLabel = "Cancella";
        } else if (locale.equals(Locale.GERMANY)) {

            // Requires de_DE exactly, so German with another country, such as de_AT, gets the
            // English strings.
            title = "Tipp";
            message = "Die Datei ist beschädigt.Machen Sie sich keine Sorgen, Ihre Daten werden automatisch wiederhergestellt, nachdem Sie die Anwendung neu installiert haben.";
						detail = "Interner Speicher Installation wird dringend empfohlen für die Arbeit richtig.";
            positiveLabel = "Neuinstallation";
            negativeLabel = "Abbruch";
        } else if (locale.getLanguage().equals("es")) {

            title = "Consejo";
            message = "Archivo dañado, por favor, vuelva a instalar la aplicación desde Google Play. No te preocupes, los datos se restaurarán automáticamente después de volver a instalar la aplicación.";
						detail = "Instalación de la memoria interna es muy recomendable para el trabajo correctamente.";
            positiveLabel = "reinstalar";
            negativeLabel = "Cancelar";
        } else if (locale.equals(Locale.KOREA)) {

            // Requires ko_KR exactly; Korean with any other country falls to English.
            title = "도움말";
            message = "손상된 파일, 구글 플레이에서 응용 프로그램을 다시 설치하십시오. 응용 프로그램을 다시 설치 한 후 걱정하지 마세요, 당신의 데이터가 자동으로 복원됩니다.";
						detail = "내장 메모리 설치는 매우 제대로 작동하는 것이 좋습니다.";
            positiveLabel = "재설치";
            negativeLabel = "취소";
        } else if (locale.equals(Locale.JAPAN)) {

            // Requires ja_JP exactly, since equals compares language, country and any variant
            // together.
            title = "ヒント";
            message = "破損したファイル、Google Playからアプリケーションを再インストールしてください。アプリケーションを再インストールした後、心配しないで、あなたのデータは自動的に復元されます。";
						detail = "内蔵メモリのインストールは非常に適切に作業することをお勧めします。";
            positiveLabel = "再インストール";
            negativeLabel = "キャンセル";
        } else if (locale.equals(new Locale("th", "TH"))) {

            // Compared against a Locale built from language "th" and country "TH", so Thai with a
            // different or empty country falls to English.
            title = "ปลาย";
            message = "แฟ้มที่เสียหายโปรดติดตั้งโปรแกรมจาก Google Play ไม่ต้องกังวลข้อมูลของคุณจะถูกเรียกคืนโดยอัตโนมัติหลังจากที่คุณติดตั้งโปรแกรม";
						detail = "การติดตั้งหน่วยความจำภายในแนะนำเป็นอย่างยิ่งสำหรับการทำงานอย่างถูกต้อง";
            positiveLabel = "ติดตั้งใหม่";
            negativeLabel = "ยกเลิก";
        } else if (locale.equals(Locale.TAIWAN)) {

            // Only zh_TW selects traditional characters; zh_HK, zh_MO or a bare zh locale match
            // neither this nor the next branch and fall to English.
            title = "提示";
            message = "文件損壞，請從Google Play重新安裝應用程序。不要擔心，重新安裝應用程序後您的數據將被自動恢復。";
						detail = "強烈推薦安裝至手機內存，使得程序能夠正常運行。";
            positiveLabel = "重新安裝";
            negativeLabel = "取消";
        } else if (locale.equals(Locale.SIMPLIFIED_CHINESE)) {

            // Only zh_CN matches; a Chinese locale with no country or another country does not
            // reach these strings.
            title = "提示";
            message = "文件损坏，请从Google Play重新安装应用程序。不要担心，重新安装应用程序后您的数据将被自动恢复。";
						detail = "强烈推荐安装至手机内存，使得程序能够正常运行。";
            positiveLabel = "重新安装";
            negativeLabel = "取消";
        } else if (locale.getLanguage().equals("ar")) {

            title = "نصيحه";
            message = "الملف التالف ، يرجى إعادة تثبيت التطبيق من Google Play. لا تقلق، سوف يتم استعادة البيانات الخاصة بك تلقائيا بعد إعادة تثبيت التطبيق.";
						detail = "ينصح تركيب ذاكرة داخلية عالية للعمل بشكل صحيح.";
            positiveLabel = "إعادة تثبيت";
            negativeLabel = "إلغاء";
        } else if (locale.getLanguage().equals("ru")) {

            title = "Совет";
            message = "Файл поврежден, пожалуйста, переустановите приложение из Google Play. Не волнуйтесь, ваши данные будут восстановлены автоматически после переустановки приложения.";
						detail = "Установка Внутренняя память настоятельно рекомендуется для работы должным образом.";
            positiveLabel = "Переустановите";
            negativeLabel = "Отмена";
        } else if (locale.equals(new Locale("in", "ID"))) {

            // Matched exactly on language "in" and country "ID", so an Indonesian locale with
            // another country falls through to English.
            title = "Tip";
            message = "Berkas rusak, silahkan menginstal ulang aplikasi dari Google Play. Jangan khawatir, data Anda akan dikembalikan secara otomatis setelah Anda menginstal ulang aplikasi.";
						detail = "Instalasi Memori internal sangat dianjurkan untuk bekerja dengan baik.";
            positiveLabel = "Instal ulang";
            negativeLabel = "Batal";
        } else if (locale.getLanguage().equals("tr")) {

            title = "İpucu";
            message = "Bozuk dosya, Google Play Uygulama lütfen yeniden yükleyin. Uygulamayı yeniden yükledikten sonra merak etmeyin, veri otomatik olarak geri yüklenir.";
						detail = "Dahili bellek takılması kuvvetle düzgün çalışması için tavsiye edilir.";
            positiveLabel = "yeniden takın";
            negativeLabel = "İptal";
        } else if (locale.getLanguage().equals("pt")) {

            title = "Dica";
            message = "Arquivo corrompido, reinstale o aplicativo do Google Play. Não se preocupe, seus dados serão restaurados automaticamente depois que você reinstalar o aplicativo.";
						detail = "Instalação de memória interna é altamente recomendado para o trabalho corretamente.";
            positiveLabel = "reinstalar";
            negativeLabel = "Cancelar";
        } else if (locale.getLanguage().equals("el")) {

            title = "Πληροφορία";
            message = "Αλλοιωμένο αρχείο, παρακαλούμε εγκαταστήστε ξανά το εφαρμογών από το Google Play. Μην ανησυχείτε, τα δεδομένα σας θα αποκατασταθεί αυτόματα μετά την επανεγκατάσταση της εφαρμογής.";
						detail = "Εσωτερική εγκατάσταση μνήμη συνιστάται ιδιαίτερα για το έργο σωστά.";
            positiveLabel = "Επανεγκαταστήστε";
            negativeLabel = "Άκυρο";
        } else if (locale.getLanguage().equals("sr")) {

            title = "Савет";
            // Written as Unicode escapes, which Java resolves when compiling, so it behaves
            // exactly like a string typed with the characters directly.
            message = "\u0414\u0430\u0442\u043e\u0442\u0435\u043a\u0430 \u043e\u0448\u0442\u0435\u045b\u0435\u043d\u0430, \u043c\u043e\u043b\u0438\u043c\u043e \u0432\u0430\u0441 \u0434\u0430 \u0432\u0440\u0430\u0442\u0438\u0442\u0435 \u0430\u043f\u043b\u0438\u043a\u0430\u0446\u0438\u0458\u0435 \u0441\u0430 \u0413\u043e\u043e\u0433\u043b\u0435 \u041f\u043b\u0430\u0438. \u041d\u0435 \u0431\u0440\u0438\u043d\u0438\u0442\u0435, \u0432\u0430\u0448\u0438 \u043f\u043e\u0434\u0430\u0446\u0438 \u045b\u0435 \u0431\u0438\u0442\u0438 \u0430\u0443\u0442\u043e\u043c\u0430\u0442\u0441\u043a\u0438 \u0432\u0440\u0430\u045b\u0435\u043d\u0430 \u043d\u0430\u043a\u043e\u043d \u0448\u0442\u043e \u0438\u043d\u0441\u0442\u0430\u043b\u0438\u0440\u0430\u0442\u0435 \u0430\u043f\u043b\u0438\u043a\u0430\u0446\u0438\u0458\u0443.";
						detail = "Инсталација Интерна меморија се препоручује за рад исправно.";
            positiveLabel = "Поново инсталирајте";
            negativeLabel = "Откажи";
        } else if (locale.getLanguage().equals("bg")) {

            title = "Съвет";
            message = "Файл повреден, моля, инсталирайте отново от приложенията Играй Google. Не се притеснявайте, че данните ви ще бъдат възстановени автоматично след преинсталиране на заявлението.";
						detail = "Вътрешна инсталация памет е силно препоръчително за да работи правилно.";
            positiveLabel = "Преинсталиране";
            negativeLabel = "Отмени";
        } else if (locale.getLanguage().equals("uk")) {

            title = "Порада";
            // Like the Serbian message, these escapes become ordinary characters at compile time
            // and need no decoding at runtime.
            message = "\u0424\u0430\u0439\u043b \u043f\u043e\u0448\u043a\u043e\u0434\u0436\u0435\u043d\u0438\u0439, \u0431\u0443\u0434\u044c \u043b\u0430\u0441\u043a\u0430, \u043f\u0435\u0440\u0435\u0432\u0441\u0442\u0430\u043d\u043e\u0432\u0456\u0442\u044c \u0434\u043e\u0434\u0430\u0442\u043e\u043a \u0437 Google Play. \u041d\u0435 \u0445\u0432\u0438\u043b\u044e\u0439\u0442\u0435\u0441\u044f, \u0432\u0430\u0448\u0456 \u0434\u0430\u043d\u0456 \u0431\u0443\u0434\u0443\u0442\u044c \u0432\u0456\u0434\u043d\u043e\u0432\u043b\u0435\u043d\u0456 \u0430\u0432\u0442\u043e\u043c\u0430\u0442\u0438\u0447\u043d\u043e \u043f\u0456\u0441\u043b\u044f \u041f\u0435\u0440\u0435\u0437\u0430\u0432\u0430\u043d\u0442\u0430\u0436\u0435\u043d\u043d\u044f \u0442\u0435\u043b\u0435\u0444\u043e\u043d\u0443.";
						detail = "Установка Внутрішня пам'ять настійно рекомендується для роботи належним чином.";
            positiveLabel = "\u043f\u0435\u0440\u0435\u0432\u0441\u0442\u0430\u043d\u043e\u0432\u043b\u0435\u043d\u043d\u044f";
            negativeLabel = "Відмінити";
        } else if (locale.getLanguage().equals("fa")) {

            title = "راهنمایی";
            message = "فایل خراب شده، لطفا نصب مجدد برنامه از Google Play.نگران نباشید، اطلاعات خود را به صورت خودکار ترمیم بعد از اینکه شما برنامه را نصب مجدد.";
						detail = "نصب و راه اندازی حافظه داخلی است که به شدت برای کار توصیه می شود به درستی.";
            positiveLabel = "نصب مجدد";
            negativeLabel = "لغو";
        } else if (locale.getLanguage().equals("nl")) {

            title = "Tip";
            message = "Bestand beschadigd, neem dan opnieuw installeren van de applicatie van Google Play. Maak je geen zorgen, worden uw gegevens automatisch worden hersteld nadat u de toepassing opnieuw installeren.";
						detail = "Het interne geheugen van de installatie is een echte aanrader voor het werk naar behoren.";
            positiveLabel = "opnieuw installeren";
            negativeLabel = "Annuleren";
        } else if (locale.getLanguage().equals("pl")) {

            title = "Porada";
            message = "Plik uszkodzony, należy ponownie zainstalować aplikację z Google Play. Nie martw się, Twoje dane zostaną automatycznie przywrócone po ponownej instalacji aplikacji.";
						detail = "Instalacja wewnętrzna pamięć jest szczególnie polecany do pracy prawidłowo.";
            positiveLabel = "Zainstaluj ponownie";
            negativeLabel = "Anuluj";
        } else if (locale.getLanguage().equals("sk")) {

            title = "Tip";
            message = "Súbor poškodený, prosím, nainštalujte aplikáciu z Google Play. Nebojte sa, vaše dáta budú automaticky obnovená po preinštalovaní aplikácie.";
						detail = "Inštalácia Vnútorná pamäť je vysoko odporúčané pre prácu správne.";
            positiveLabel = "preinštalovať";
            negativeLabel = "Zruš";
        } else if (locale.getLanguage().equals("da")) {

            title = "Tip";
            message = "Fil beskadiget, skal du geninstallere App fra Google Play. Må ikke bekymre dig, vil dine data blive gendannet automatisk, når du geninstallere programmet.";
						detail = "Hukommelsesinstallationen Intern er stærkt anbefales til arbejde ordentligt.";
            positiveLabel = "Geninstaller";
            negativeLabel = "Kassér";
        } else if (locale.getLanguage().equals("hu")) {

            title = "Tipp";
            message = "Fájl sérült, telepítse újra az alkalmazást Google Play. Ne aggódj, az adatok automatikusan helyreáll után újra az alkalmazást.";
						detail = "A belső memória telepítése erősen ajánlott működni.";
            positiveLabel = "újratelepítése";
            negativeLabel = "Mégsem";
        } else if (locale.getLanguage().equals("ro")) {

            title = "Sfat";
            message = "Fișier deteriorat, vă rugăm să reinstalați App de la Google Play. Nu vă faceți griji, datele vor fi restaurate automat după ce reinstalați aplicația.";
						detail = "Instalare Memoria internă este foarte recomandat pentru munca în mod corespunzător.";
            positiveLabel = "reinstala";
            negativeLabel = "Anulare";
        } else if (locale.getLanguage().equals("vi")) {

            title = "me\u0323o";
            message = "Tập tin bị hỏng, xin vui lòng cài đặt lại các ứng dụng từ Google Play. Đừng lo lắng, dữ liệu của bạn sẽ được phục hồi tự động sau khi bạn cài đặt lại ứng dụng.";
						detail = "Cài đặt bộ nhớ trong là rất khuyến khích cho hoạt động đúng.";
            positiveLabel = "cài đặt lại";
            negativeLabel = "Huỷ";
        } else if (locale.getLanguage().equals("sq")) {

            title = "Këshillë";
            message = "Paraqesë korruptuar, ju lutem riinstaloni app nga Google Luaj. Mos u shqetësoni, të dhënat tuaja do të rivendoset automatikisht pas ju reinstall aplikimin.";
						detail = "Instalimi Kujtesa e brendshme është shumë e rekomanduar për punën si duhet.";
            positiveLabel = "Reinstalo";
            negativeLabel = "Anulloje";
        } else if (locale.getLanguage().equals("mk")) {

            title = "Совет";
            message = "Поднесе оштетени, ве молиме повторно инсталирајте на App од Google Play. Не грижете се, вашите податоци ќе бидат обновени автоматски откако ќе ја инсталирате апликацијата.";
						detail = "Внатрешна меморија инсталација е високо препорачливо за работа правилно.";
            positiveLabel = "Реинсталирај";
            negativeLabel = "Откажи";
        } else if (locale.getLanguage().equals("hr")) {

            title = "Savjet";
            message = "Datoteka oštećena, molimo reinstalirati aplikacije s Google Play. Ne brinite, vaši podaci će se automatski vraćaju nakon što ponovno instalirati program.";
						detail = "Instalacija Interna memorija je vrlo preporučljivo za posao ispravno.";
            positiveLabel = "Reinstalirajte";
            negativeLabel = "Prekid";
        } else if (locale.getLanguage().equals("hi")) {

            title = "युक्ति";
            message = "भ्रष्ट फाइल, गूगल प्ले से अनुप्रयोग को पुन: स्थापित करें. आप आवेदन को पुन: स्थापित करने के बाद चिंता मत करो, अपने डेटा स्वचालित रूप से बहाल कर दिया जाएगा.";
						detail = "आंतरिक स्मृति स्थापना अत्यधिक ठीक से काम के लिए सिफारिश की है.";
            positiveLabel = "पुन: स्थापित करें";
            negativeLabel = "रद्द करें";
        } else if (locale.getLanguage().equals("ms")) {

            title = "Tip";
            message = "Fail rosak, sila memasang semula aplikasi dari Google Play. Jangan bimbang, data anda akan dipulihkan secara automatik selepas anda memasang semula permohonan itu.";
						detail = "Pemasangan memori dalaman amat disyorkan untuk kerja-kerja dengan betul.";
            positiveLabel = "Pasang semula";
            negativeLabel = "Batal";
        } else {
			
			// Default for every locale not matched above, including the exact-match languages when
			// their country differs, such as de_AT or ko_KP.
			title = "Tip";
            message = "File corrupted, please reinstall the App from Google Play. Don’t worry, your data will be restored automatically after you reinstall the application.";
			detail = "Internal memory installation is highly recommended for work properly.";
            positiveLabel = "Reinstall";
            negativeLabel = "Cancel";
		}
    }
}
