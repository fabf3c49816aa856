package app.attachments.subscription;

import com.garrobex.tasksnotes.ui.R;

import java.util.Map;

/**
 * A map from file extension to icon. Does not contain entries that would produce the generic
 * "unknown" icon.
 */
public class AttachmentIconMap {
    /**
     * Icon for extensions with no entry in iconsByExtension; per the class comment, no entry maps
     * to this value, so a missing key is the only way to get it.
     */
    public static final int unknownIconRes = R.drawable.ic_bb_file_unknown;
    /**
     * Shared by all six JPEG spellings below (jpeg, jpg, jpe, jif, jfif, jfi) so they stay on one
     * icon.
     */
    public static final int jpegIconRes = R.drawable.ic_bb_file_jpeg;
    /**
     * Keys are lowercase and have no leading dot, so a lookup with "JPG" or ".jpg" misses unless
     * the caller normalises it first. Aliases of one format share a drawable (heic and heif both
     * use ic_bb_file_heif, and dot, docm and dotx use ic_bb_file_doc), but some close variants do
     * not: tif and tiff, doc and docx, and dotm each have their own. A new extension that should
     * get the generic icon is left out rather than mapped to unknownIconRes.
     */
    public Map<String, Integer> iconsByExtension = new b.d.b.b.n.a<String, Integer>(4)
            .c("ai", R.drawable.ic_bb_file_ai)
            .c("apk", R.drawable.ic_bb_file_google_play)
            .c("asd", R.drawable.ic_bb_file_asd)
            .c("au", R.drawable.ic_bb_file_au)
            .c("aud", R.drawable.ic_bb_file_au)
            .c("snd", R.drawable.ic_bb_file_au)
            .c("avi", R.drawable.ic_bb_file_avi)
            .c("bmp", R.drawable.ic_bb_file_bmp)
            .c("bmpf", R.drawable.ic_bb_file_bmpf)
            .c("dib", R.drawable.ic_bb_file_bmp)
            .c("cur", R.drawable.ic_bb_file_cur)
            .c("ico", R.drawable.ic_bb_file_ico)
            .c("css", R.drawable.ic_bb_file_css)
            .c("csv", R.drawable.ic_bb_file_csv)
            .c("doc", R.drawable.ic_bb_file_doc)
            .c("dot", R.drawable.ic_bb_file_doc)
            .c("docx", R.drawable.ic_bb_file_docx)
            .c("docm", R.drawable.ic_bb_file_doc)
            .c("dotx", R.drawable.ic_bb_file_doc)
            .c("dotm", R.drawable.ic_bb_file_dotm)
            .c("docb", R.drawable.ic_bb_file_doc)
            .c("emf", R.drawable.ic_bb_file_emf)
            .c("eml", R.drawable.ic_bb_file_eml)
            .c("exe", R.drawable.ic_bb_file_exe)
            .c("gif", R.drawable.ic_bb_file_gif)
            .c("gz", R.drawable.ic_bb_file_gz)
            .c("heic", R.drawable.ic_bb_file_heif)
            .c("heif", R.drawable.ic_bb_file_heif)
            .c("htm", R.drawable.ic_bb_file_html)
            .c("html", R.drawable.ic_bb_file_html)
            .c("htt", R.drawable.ic_bb_file_htt)
            .c("hwp", R.drawable.ic_bb_file_hwp)
            .c("id", R.drawable.ic_bb_file_id)
            .c("img", R.drawable.ic_bb_file_img)
            .c("jpeg", jpegIconRes)
            .c("jpg", jpegIconRes)
            .c("jpe", jpegIconRes)
            .c("jif", jpegIconRes)
            .c("jfif", jpegIconRes)
            .c("jfi", jpegIconRes)
            .c("js", R.drawable.ic_bb_file_js)
            .c("json", R.drawable.ic_bb_file_json)
            .c("mov", R.drawable.ic_bb_file_mov)
            .c("mp3", R.drawable.ic_bb_file_mp3)
            .c("mpeg", R.drawable.ic_bb_file_mpeg)
            .c("mpg", R.drawable.ic_bb_file_mpeg)
            .c("mp1", R.drawable.ic_bb_file_mpeg)
            .c("mp2", R.drawable.ic_bb_file_mpeg)
            .c("mp4", R.drawable.ic_bb_file_mp4)
            .c("m1v", R.drawable.ic_bb_file_mpeg)
            .c("m1a", R.drawable.ic_bb_file_mpeg)
            .c("m2a", R.drawable.ic_bb_file_mpeg)
            .c("mpa", R.drawable.ic_bb_file_mpeg)
            .c("mpv", R.drawable.ic_bb_file_mpeg)
            .c("pdf", R.drawable.ic_bb_file_pdf)
            .c("png", R.drawable.ic_bb_file_png)
            .c("ppt", R.drawable.ic_bb_file_ppt)
            .c("pot", R.drawable.ic_bb_file_ppt)
            .c("pps", R.drawable.ic_bb_file_ppt)
            .c("pptx", R.drawable.ic_bb_file_pptx)
            .c("pptm", R.drawable.ic_bb_file_ppt)
            .c("potx", R.drawable.ic_bb_file_ppt)
            .c("potm", R.drawable.ic_bb_file_ppt)
            .c("ppam", R.drawable.ic_bb_file_ppt)
            .c("ppsx", R.drawable.ic_bb_file_ppt)
            .c("ppsm", R.drawable.ic_bb_file_ppt)
            .c("sldx", R.drawable.ic_bb_file_ppt)
            .c("sldm", R.drawable.ic_bb_file_ppt)
            .c("psd", R.drawable.ic_bb_file_psd)
            .c("rar", R.drawable.ic_bb_file_rar)
            .c("rmi", R.drawable.ic_bb_file_rmi)
            .c("tiff", R.drawable.ic_bb_file_tiff)
            .c("tif", R.drawable.ic_bb_file_tif)
            .c("txt", R.drawable.ic_bb_file_txt)
            .c("url", R.drawable.ic_bb_file_url)
            .c("vcf", R.drawable.ic_bb_file_vcf)
            .c("wave", R.drawable.ic_bb_file_wav)
            .c("wav", R.drawable.ic_bb_file_wav)
            .c("web", R.drawable.ic_bb_file_web)
            .c("webp", R.drawable.ic_bb_file_webp)
            .c("wmf", R.drawable.ic_bb_file_wmf)
            .c("xls", R.drawable.ic_bb_file_xls)
            .c("xlt", R.drawable.ic_bb_file_xls)
            .c("xlm", R.drawable.ic_bb_file_xls)
            .c("xlsx", R.drawable.ic_bb_file_xlsx)
            .c("xlsm", R.drawable.ic_bb_file_xls)
            .c("xltx", R.drawable.ic_bb_file_xls)
            .c("xltm", R.drawable.ic_bb_file_xls)
            .c("xlsb", R.drawable.ic_bb_file_xls)
            .c("xla", R.drawable.ic_bb_file_xls)
            .c("xlam", R.drawable.ic_bb_file_xls)
            .c("xll", R.drawable.ic_bb_file_xls)
            .c("xlw", R.drawable.ic_bb_file_xls)
            .c("xml", R.drawable.ic_bb_file_xml)
            .c("zip", R.drawable.ic_bb_file_zip)
            .a();
}
