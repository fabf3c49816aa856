/*
 * Maps lowercase file extensions to drawable resource ids for attachment icons. Each instance
 * builds the table once with Guava's ImmutableMap builder, so it cannot be changed afterwards and
 * iterates in the order the entries are listed. Related extensions often share one drawable, such
 * as the six JPEG spellings through jpegIconRes. A few variants, like docx, pptx and xlsx, get
 * their own icon. No entry maps to unknownIconRes, so that constant stands for every extension the
 * map lacks.
 */
package app.attachments.subscription;

import com.garrobex.tasksnotes.ui.R;

import java.util.Map;

/**
 * A map from file extension to icon. Does not contain entries that would produce the generic
 * "unknown" icon.
 */
public class AttachmentIconMap {
    /**
     * Generic icon that no entry of iconsByExtension uses, so it covers every extension with no
     * key in the map.
     */
    public static final int unknownIconRes = R.drawable.ic_bb_file_unknown;
    /**
     * Shared by all six JPEG extension spellings below, so changing this one value changes the
     * icon for each of them at once.
     */
    public static final int jpegIconRes = R.drawable.ic_bb_file_jpeg;
    /**
     * Map.get matches keys exactly, so a lookup must use the extension in lowercase and without
     * the leading dot: "jpg" finds jpegIconRes, but "JPG" or ".jpg" finds nothing. The builder's
     * expected size is only an initial capacity hint, and the builder grows as entries are put.
     * Putting a key twice makes build() throw IllegalArgumentException, so a new extension must
     * not repeat an existing one. The field belongs to the instance, so every new
     * AttachmentIconMap rebuilds the whole table.
     */
    public Map<String, Integer> iconsByExtension = com.google.common.collect.ImmutableMap.<String, Integer>builderWithExpectedSize(4)
            .put("ai", R.drawable.ic_bb_file_ai)
            .put("apk", R.drawable.ic_bb_file_google_play)
            .put("asd", R.drawable.ic_bb_file_asd)
            .put("au", R.drawable.ic_bb_file_au)
            .put("aud", R.drawable.ic_bb_file_au)
            .put("snd", R.drawable.ic_bb_file_au)
            .put("avi", R.drawable.ic_bb_file_avi)
            .put("bmp", R.drawable.ic_bb_file_bmp)
            .put("bmpf", R.drawable.ic_bb_file_bmpf)
            .put("dib", R.drawable.ic_bb_file_bmp)
            .put("cur", R.drawable.ic_bb_file_cur)
            .put("ico", R.drawable.ic_bb_file_ico)
            .put("css", R.drawable.ic_bb_file_css)
            .put("csv", R.drawable.ic_bb_file_csv)
            .put("doc", R.drawable.ic_bb_file_doc)
            .put("dot", R.drawable.ic_bb_file_doc)
            .put("docx", R.drawable.ic_bb_file_docx)
            .put("docm", R.drawable.ic_bb_file_doc)
            .put("dotx", R.drawable.ic_bb_file_doc)
            .put("dotm", R.drawable.ic_bb_file_dotm)
            .put("docb", R.drawable.ic_bb_file_doc)
            .put("emf", R.drawable.ic_bb_file_emf)
            .put("eml", R.drawable.ic_bb_file_eml)
            .put("exe", R.drawable.ic_bb_file_exe)
            .put("gif", R.drawable.ic_bb_file_gif)
            .put("gz", R.drawable.ic_bb_file_gz)
            .put("heic", R.drawable.ic_bb_file_heif)
            .put("heif", R.drawable.ic_bb_file_heif)
            .put("htm", R.drawable.ic_bb_file_html)
            .put("html", R.drawable.ic_bb_file_html)
            .put("htt", R.drawable.ic_bb_file_htt)
            .put("hwp", R.drawable.ic_bb_file_hwp)
            .put("id", R.drawable.ic_bb_file_id)
            .put("img", R.drawable.ic_bb_file_img)
            .put("jpeg", jpegIconRes)
            .put("jpg", jpegIconRes)
            .put("jpe", jpegIconRes)
            .put("jif", jpegIconRes)
            .put("jfif", jpegIconRes)
            .put("jfi", jpegIconRes)
            .put("js", R.drawable.ic_bb_file_js)
            .put("json", R.drawable.ic_bb_file_json)
            .put("mov", R.drawable.ic_bb_file_mov)
            .put("mp3", R.drawable.ic_bb_file_mp3)
            .put("mpeg", R.drawable.ic_bb_file_mpeg)
            .put("mpg", R.drawable.ic_bb_file_mpeg)
            .put("mp1", R.drawable.ic_bb_file_mpeg)
            .put("mp2", R.drawable.ic_bb_file_mpeg)
            .put("mp4", R.drawable.ic_bb_file_mp4)
            .put("m1v", R.drawable.ic_bb_file_mpeg)
            .put("m1a", R.drawable.ic_bb_file_mpeg)
            .put("m2a", R.drawable.ic_bb_file_mpeg)
            .put("mpa", R.drawable.ic_bb_file_mpeg)
            .put("mpv", R.drawable.ic_bb_file_mpeg)
            .put("pdf", R.drawable.ic_bb_file_pdf)
            .put("png", R.drawable.ic_bb_file_png)
            .put("ppt", R.drawable.ic_bb_file_ppt)
            .put("pot", R.drawable.ic_bb_file_ppt)
            .put("pps", R.drawable.ic_bb_file_ppt)
            .put("pptx", R.drawable.ic_bb_file_pptx)
            .put("pptm", R.drawable.ic_bb_file_ppt)
            .put("potx", R.drawable.ic_bb_file_ppt)
            .put("potm", R.drawable.ic_bb_file_ppt)
            .put("ppam", R.drawable.ic_bb_file_ppt)
            .put("ppsx", R.drawable.ic_bb_file_ppt)
            .put("ppsm", R.drawable.ic_bb_file_ppt)
            .put("sldx", R.drawable.ic_bb_file_ppt)
            .put("sldm", R.drawable.ic_bb_file_ppt)
            .put("psd", R.drawable.ic_bb_file_psd)
            .put("rar", R.drawable.ic_bb_file_rar)
            .put("rmi", R.drawable.ic_bb_file_rmi)
            .put("tiff", R.drawable.ic_bb_file_tiff)
            .put("tif", R.drawable.ic_bb_file_tif)
            .put("txt", R.drawable.ic_bb_file_txt)
            .put("url", R.drawable.ic_bb_file_url)
            .put("vcf", R.drawable.ic_bb_file_vcf)
            .put("wave", R.drawable.ic_bb_file_wav)
            .put("wav", R.drawable.ic_bb_file_wav)
            .put("web", R.drawable.ic_bb_file_web)
            .put("webp", R.drawable.ic_bb_file_webp)
            .put("wmf", R.drawable.ic_bb_file_wmf)
            .put("xls", R.drawable.ic_bb_file_xls)
            .put("xlt", R.drawable.ic_bb_file_xls)
            .put("xlm", R.drawable.ic_bb_file_xls)
            .put("xlsx", R.drawable.ic_bb_file_xlsx)
            .put("xlsm", R.drawable.ic_bb_file_xls)
            .put("xltx", R.drawable.ic_bb_file_xls)
            .put("xltm", R.drawable.ic_bb_file_xls)
            .put("xlsb", R.drawable.ic_bb_file_xls)
            .put("xla", R.drawable.ic_bb_file_xls)
            .put("xlam", R.drawable.ic_bb_file_xls)
            .put("xll", R.drawable.ic_bb_file_xls)
            .put("xlw", R.drawable.ic_bb_file_xls)
            .put("xml", R.drawable.ic_bb_file_xml)
            .put("zip", R.drawable.ic_bb_file_zip)
            .build();
}
