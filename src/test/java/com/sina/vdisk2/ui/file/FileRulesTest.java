/*
 * Checks the input rules of `FileManager`, how `FileOpener` picks a viewer for a file, and what
 * the PDF reader serves to its `WebView`, all under Robolectric. The `FileManager` calls return Rx
 * streams, and `test()` subscribes so the error each bad input emits can be asserted. The viewer
 * checks open files from a bare activity and read the intent each call started from that
 * activity's shadow. The PDF check follows that intent into a real `PdfReaderActivity`, finds its
 * `WebView` and asks the view's `WebViewClient` for the loaded page and the scripts the page
 * names.
 */
package com.sina.vdisk2.ui.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.sina.VDisk.R;
import com.sina.vdisk2.error.IllegalNameException;
import com.sina.vdisk2.error.PathTooLongException;
import com.sina.vdisk2.ui.common.DocumentViewActivity;
import com.sina.vdisk2.ui.common.ImageBrowserActivity;
import com.sina.vdisk2.ui.common.OtherFilePreviewActivity;
import com.sina.vdisk2.ui.common.PdfReaderActivity;
import com.sina.vdisk2.ui.common.VdReaderActivity;
import com.sina.vdisk2.testing.Screens;
import com.sina.vdisk2.utils.FileOpener;

import java.io.File;
import java.lang.reflect.Proxy;
import java.net.URI;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;

/**
 * The rules the file jobs rest on: which names and paths are refused before any request, which
 * viewer a downloaded file's type opens, and that the PDF viewer's page and pdf.js are in the assets.
 */
@RunWith(RobolectricTestRunner.class)
public class FileRulesTest {

    @Test
    public void illegalNamesAndTooLongPathsAreRefusedBeforeAnyRequest() {
        assertTrue(FileManager.INSTANCE.isValidName("report 2024.txt"));
        // The empty string is refused along with each reserved character; the name is used as the
        // assertion message so a failure shows which input passed.
        for (String bad : new String[]{"a/b", "a\\b", "a:b", "a*b", "a?b", "a\"b", "a<b", "a|b", ""}) {
            assertFalse(bad, FileManager.INSTANCE.isValidName(bad));
        }
        // a folder name may hold a path, a file's new name may not
        assertTrue(FileManager.INSTANCE.isValidPath("a/b"));
        FileManager.INSTANCE.renameFile("/a.txt", "a.txt", "a/b.txt", "basic", false)
                .test().assertError(IllegalNameException.class);

        // The builder starts at length 1 and grows until its length passes 188, so the target is
        // "/" plus 188 'x', 189 characters, which `moveFile` must reject.
        StringBuilder longPath = new StringBuilder("/");
        while (longPath.length() <= 188) longPath.append('x');
        FileManager.INSTANCE.moveFile("/a.txt", longPath.toString(), "basic")
                .test().assertError(PathTooLongException.class);
        // An empty target folder fails with `IllegalPathException`, even though `isValidPath`
        // accepts a path such as "a/b".
        FileManager.INSTANCE.moveToFolder("/a.txt", "a.txt", "", "basic")
                .test().assertError(com.sina.vdisk2.error.IllegalPathException.class);
    }

    @Test
    public void eachTypeOpensInItsViewer() {
        // the file list hands on its activity
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The upper-case "JPG" checks that the extension is matched without regard to case, and a
        // name with no extension goes to the same viewer as an unknown one such as zip.
        Object[][] cases = {
                {"cat.JPG", ImageBrowserActivity.class}, {"book.pdf", PdfReaderActivity.class},
                {"notes.txt", VdReaderActivity.class}, {"sheet.xlsx", DocumentViewActivity.class},
                {"pack.zip", OtherFilePreviewActivity.class}, {"noext", OtherFilePreviewActivity.class}};
        for (Object[] c : cases) {
            // The file is never written to disk here, so the viewer chosen depends on the name
            // alone.
            FileOpener.INSTANCE.openFile(new File(activity.getCacheDir(), (String) c[0]), activity);
            // `getNextStartedActivity` consumes the intent, so each pass sees only the activity
            // its own `openFile` call started.
            assertEquals((String) c[0], ((Class<?>) c[1]).getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void pdfReaderServesItsViewerPageAndPdfJs() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FileOpener.INSTANCE.openFile(new File(activity.getCacheDir(), "book.pdf"), activity);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        PdfReaderActivity reader = Robolectric.buildActivity(PdfReaderActivity.class, intent).setup().get();
        WebView view = (WebView) ((ViewGroup) Screens.seen(reader.findViewById(R.id.flPdfView))).getChildAt(0);
        // the page PdfReaderView loads, then the scripts it names, through the view's asset loader
        String page = shadowOf(view).getLastLoadedUrl();
        // The `\A` delimiter makes the whole response body a single token, so `next()` returns the
        // full page.
        String html = new Scanner(serve(view, page).getData(), "UTF-8").useDelimiter("\\A").next();
        // The pattern captures both `script src` attributes and the pdf.js worker assignment, each
        // value in group 1.
        Matcher scripts = Pattern.compile("(?:src=|workerSrc = )\"([^\"]+)\"").matcher(html);
        int count = 0;
        for (; scripts.find(); count++) {
            // Script paths are resolved against the page URL, so they are requested just as the
            // page itself would request them.
            String script = URI.create(page).resolve(scripts.group(1)).toString();
            assertNotNull(script, serve(view, script).getData());
        }
        // Exactly two script references must be found, and each must have been served with a
        // non-null body.
        assertEquals(2, count);
        // a PDF that fails to load is said so in the page, not left blank
        assertTrue(html, html.contains("textContent = \"PDF 文件加载失败"));
    }

    /**
     * Builds a `WebResourceRequest` from a dynamic proxy whose every method returns the parsed
     * Uri, so the client's `shouldInterceptRequest` sees this URL through `getUrl`.
     */
    private static WebResourceResponse serve(WebView view, String url) {
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> Uri.parse(url));
        return shadowOf(view).getWebViewClient().shouldInterceptRequest(view, request);
    }
}
