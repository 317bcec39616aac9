/*
 * Static helpers for reading, writing, copying, searching and deleting files and streams, plus
 * Android helpers that resolve the app's data directory and install assets there. Most copy
 * helpers go through copyStream, which closes both the input and the output when done, so callers
 * must not reuse streams they pass in. createHeaderStr and parseHeader share a length-prefixed
 * header format: a four-digit decimal UTF-8 byte count followed by the text. Several writers catch
 * IOException and only print the stack trace, so a failed write returns normally. A few instance
 * fields record file-system traits each time an instance is created.
 */
package com.misarel.av.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

public class FileUtil {

    /**
     * Returns null rather than throwing when the file is missing; a null charset means UTF-8.
     */
    public static String readTextOfFile(String fileName, String charsetName) throws Exception {
        charsetName = charsetName == null ? "UTF-8" : charsetName;
        File f = new File(fileName);
        if (!f.exists()) {
            System.out.println(f.getAbsolutePath() + " not exists");
            return null;
        }
        FileInputStream fips = new FileInputStream(f);
        // The buffer is sized from File.length() cast to int and filled with readFully, so the
        // whole file is held in memory; if the file is shorter when read, readFully throws
        // EOFException.
        byte[] bs = new byte[(int) f.length()];
        new DataInputStream(fips).readFully(bs);
        fips.close();
        return new String(bs, charsetName);
    }

    public static String getDataPath(Context context){
        // Builds the path by hand from the package name and ends it with a slash, so callers
        // append a bare file name; for example toName "virusInfo.s3db" gives
        // /data/data/<package>/virusInfo.s3db.
        return "/data/data/"+AppUtil.getPackageName(context)+"/";
    }
    public static void copyAssets2DataDir(Context context,String fromFile,String toName) throws IOException{
        // Copies only when the target is missing; contents are never compared.
        copyAssets2DataDir(context, fromFile, toName,false);
    }

    /**
     * With checkMd5 set, an existing target is replaced when its MD5 differs from the asset's;
     * without it, an existing file is left as it is.
     */
    public static void copyAssets2DataDir(Context context,String fromFile,String toName,boolean checkMd5) throws IOException{
        String toFilePath = getDataPath(context)+toName;
        boolean need2Copy = !new File(toFilePath).exists();
        if(!need2Copy&&checkMd5){
            // The asset is opened again for the copy below rather than reusing the stream passed
            // to the hash check.
            boolean md5equals = FileUtil.checkMd5equals(context.getAssets().open(fromFile), new File(toFilePath));
            need2Copy = !md5equals;
        }
        if(need2Copy){
            FileUtil.copy(context.getAssets().open(fromFile), new File(toFilePath));
        }
    }
    /**
     * Equality is decided by comparing the two digest strings that MD5.getMD5 returns.
     */
    public static boolean checkMd5equals(InputStream ips, InputStream ips2){
        return MD5.getMD5(ips).equals(MD5.getMD5(ips2));
    }
    public static boolean checkMd5equals(InputStream ips, File ips2){
        return MD5.getMD5(ips).equals(MD5.getFileMD5(ips2));
    }
    /**
     * Writes the streams one after another into a private app file, replacing its old content;
     * copyStream closes every input and the output.
     */
    public static void copyStream2DataFile(Context context, String dataFileName, InputStream... ipss) throws IOException{
        FileOutputStream fops = context.openFileOutput(dataFileName, Context.MODE_PRIVATE);
        copyStream(fops,ipss);
    }
    public static String createHeaderStr(String header) throws UnsupportedEncodingException {
        StringBuffer buff = new StringBuffer(header);
        // Prints the character count, while the prefix below uses the UTF-8 byte count, which is
        // larger for non-ASCII text.
        System.out.println(buff.length());
        // Example: the header "abc" is 3 bytes and pads to "0003", giving "0003abc"; parseHeader
        // reads back exactly four digits, so the format covers byte lengths up to 9999.
        int len = buff.toString().getBytes("utf8").length;
        String str = String.valueOf(len);
        // left-pad the byte length to four digits
        while(str.length()<4){
            str = "0"+str;
        }
        buff.insert(0, str);
        return buff.toString();
    }
    public static InputStream createHeaderStream(String header) throws UnsupportedEncodingException{
        // Encodes the prefixed header as UTF-8 bytes, ready to place in front of other data, for
        // example through copyStream(ops, header, body).
        return new ByteArrayInputStream(createHeaderStr(header).getBytes("utf8"));
    }
    /**
     * Reads exactly four bytes as a decimal length, then that many bytes as UTF-8 text, leaving
     * the stream just past the header; a non-digit prefix throws NumberFormatException and an
     * early end of stream throws EOFException.
     */
    public static String parseHeader(InputStream ips) throws IOException{
        byte[] len = new byte[4];
        new DataInputStream(ips).readFully(len);
        int strLen = Integer.parseInt(new String(len, "utf8"));
        byte[] str = new byte[strLen];
        // A second DataInputStream wraps the same stream; DataInputStream adds no buffering, so no
        // bytes are lost between the two reads.
        new DataInputStream(ips).readFully(str);
        return new String(str,"utf8");
    }

    /**
     * A null charset means UTF-8; the file is created or truncated, and write failures are only
     * printed.
     */
    public static void writeText2File(String str, String filePath, String charsetName) {
        charsetName = charsetName == null ? "UTF-8" : charsetName;
        FileOutputStream fw = null;
        try {
            fw = new FileOutputStream(filePath);
            fw.write(str.getBytes(charsetName));
        } catch (IOException e) {
            e.printStackTrace();
        }finally{
            try {
                if (fw != null) {
                    fw.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes an object to disk using Java serialization.
     * @param filepath
     * @param obj
     */
    public static void serizableObjectToDisk(String filepath,Object obj){
        try {
            // Any exception, including one from an object that is not serializable, is printed and
            // swallowed.
            FileOutputStream fos = new FileOutputStream(filepath);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(obj);
            oos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Tries to read a serialized object from disk.
     * @param filepath
     * @return the object, or null on failure
     */
    public static Object serizableObjectFromDisk(String filepath){
        // Returns null for every failure alike, whether the file is missing, the data is corrupt
        // or a class is unknown, so callers cannot tell these cases apart.
        Object result = null;
        try {
            FileInputStream fips = new FileInputStream(filepath);
            ObjectInputStream oips = new ObjectInputStream(fips);
            result = oips.readObject();
            oips.close();
        } catch (Exception e) {
            return null;
        }
        return result;
    }

    /**
     * Walks directories breadth first using a queue and collects files whose names end in ".java"
     * (case-sensitive); a path that itself ends in ".java" is returned alone without any check
     * that it exists.
     */
    public static ArrayList<File> getAllFileOfJava(String path){
        File file = new File(path);
        ArrayList<File> result = new ArrayList<File>();
        LinkedList<File> files = new LinkedList<File>();
        files.add(file);
        if(file.getName().endsWith(".java")){
            result.add(file);
            return result;
        }
        while(files.size()!=0){
            File f = files.poll();
            File[] fs = f.listFiles();
            // listFiles returns null for plain files and unreadable directories, and those are
            // skipped.
            if(fs==null){
                continue;
            }
            for(int i=0;i<fs.length;i++){
                f=fs[i];
                if(f.isDirectory()){
                    files.add(f);
                }else if(f.getName().endsWith(".java")){
                    result.add(f);
                }
            }
        }
        return result;
    }

    /**
     * Unlike getAllFileOfJava, the name filters below lowercase the name first, so ".JAVA" or
     * ".XML" also match.
     */
    public static final FileFilter dirFilter = new FileFilter() {

        public boolean accept(File pathname) {
            return pathname.isDirectory();
        }
    };
    public static final FileFilter javaFilter = new FileFilter() {

        public boolean accept(File pathname) {
            return pathname.getName().toLowerCase().endsWith(".java");
        }
    };
    public static final FileFilter xmlFilter = new FileFilter() {

        public boolean accept(File pathname) {
            return pathname.getName().toLowerCase().endsWith(".xml");
        }
    };
    public static void writeBytes2File(String filePath, byte[] bytes) {
        // Overwrites the whole file; IO errors are printed, not thrown.
        Checks.checkNull(filePath, "filePath");
        Checks.checkNull(bytes, "bytes");
        FileOutputStream fw = null;
        try {
            fw = new FileOutputStream(filePath);
            fw.write(bytes);
        } catch (IOException e) {
            e.printStackTrace();
        }finally{
            try {
                if (fw != null) {
                    fw.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void copyFile(String from, String to){
        File fromF = new File(from);
        File toF = new File(to);
        InputStream ips = null;


        // Creates an empty target first; the FileOutputStream below would also create it, and
        // truncates an existing one.
        if(!toF.exists()){
            try {
                toF.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            ips = new FileInputStream(fromF);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
            // A missing source stops the copy before anything is written, but an empty target
            // created above remains.
            return;
        }
        OutputStream ops = null;
        try {
            ops = new FileOutputStream(toF);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        try {
            // copyStream closes both streams once the copy completes.
            copyStream(ips, ops);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * replace string of parameter from files under layoutDir
     * @param layoutDir
     * @param encoding
     * @param filter
     * @param map need even number,the map will be process unit by unit in your add sequence
     */
    public static void replaceDir(File layoutDir, String encoding,
                                  FileFilter filter, String... map) {
        // Files are gathered recursively through collectFiles, so subdirectories are included;
        // pairs are applied in order, so a later pair sees earlier replacements, for example the
        // map "a","b","b","c" turns "a" into "c".
        encoding = encoding == null ? "utf8" : encoding;
        List<File> lays = collectFiles(layoutDir.getAbsolutePath(), filter);
        for (int i = 0; i < lays.size(); i++) {
            File f2 = lays.get(i);
            replaceFile(f2, encoding, map);
        }
    }


    /**
     * Updates an existing tree only: directories named .svn or cvs are skipped, a missing target
     * directory ends that branch, and a file is copied only when the target already exists and is
     * older than the source, so new files are never created.
     */
    public static void copyDirectory(File source, File target) throws IOException {
        if(source.isDirectory()){
            if(source.getName().toLowerCase().equals(".svn")||source.getName().toLowerCase().equals("cvs")){
                return;
            }
            if(!target.exists()){
                System.out.println(source.getName()+" - target doesn't exist!");
                return ;
            }
            String[] children = source.list();
            for(int i=0;i<children.length;i++){
                copyDirectory(new File(source,children[i]),new File(target,children[i]));
            }
        }else{
            if(target.exists()){
                // Equal timestamps count as up to date, so nothing is copied.
                if(source.lastModified()<=target.lastModified()){
                    System.out.println(source.getName()+" - "+source.lastModified()+" "+target.lastModified());
                    return ;
                }
                FileInputStream in = new FileInputStream(source);
                FileOutputStream out =new FileOutputStream(target);
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
                in.close();
                out.close();
            }
        }
    }
    public static List<File> collectFiles(String fileLocations, FileFilter filter) {
        List<File> dataSources = new ArrayList<File>();
        return collectFiles(fileLocations, filter, dataSources);
    }

    private static List<File> collectFiles(String fileLocations, FileFilter filter, List<File> dataSources) {
        // fileLocations must name a readable directory, because listFiles returns null otherwise
        // and the loop throws NullPointerException; subdirectories are handled by the public
        // overload, which starts a fresh list that is merged here, and the filter applies only to
        // files, never to directories.
        for (File file : new File(fileLocations).listFiles()) {
            if (file.isDirectory())
                dataSources.addAll(collectFiles(file.getAbsolutePath(), filter));
            else {
                if (filter.accept(file)) {
                    dataSources.add(file);
                }
            }
        }
        return dataSources;
    }
    /**
     * get dirs in path
     * @param fileLocations
     */
    public static List<File> listDirs(String fileLocations) {
        List<File> dataSources = new ArrayList<File>();
        // Returns only the immediate child directories, not nested ones.
        for (File file : new File(fileLocations).listFiles(dirFilter)) {
            dataSources.add(file);
        }
        return dataSources;
    }



    /**
     * Applies each search and replacement pair with the literal String.replace, not a regex; the
     * loop bound map.length - 1 ignores the last entry of an odd-length map, and directories or
     * unreadable files are left untouched.
     */
    public static void replaceFile(File f2, String encoding, String... map) {
        if(f2.isDirectory()){
            return ;
        }
        String content = null;
        encoding = encoding == null ? "utf8" : encoding;
        try {
            content = FileUtil.readTextOfFile(f2.getPath(), encoding);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (content == null) {
            return;
        }
        for (int i = 0; i < map.length - 1; i += 2) {
            content = content.replace(map[i], map[i + 1]);

        }

        System.out.println("replaceFile==>" + f2.getAbsolutePath());
        try {
            // The file is rewritten even when no pair matched.
            FileUtil.writeBytes2File(f2.getPath(),
                    content.getBytes(encoding));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Instance fields, set by the initializer below each time a FileUtil is constructed; none of
     * the static methods read them.
     */
    public final boolean fsIsIgnoreCase;

    /**
     * <code>true</code> if filenames are normalized, to avoid duplication,
     * alternative is to check for filename As equal to filename Bs,
     * <code>false</code> otherwise.
     */
    public final boolean fsNormalizesPosixSeparator;
    final Random random = new Random(System.currentTimeMillis());

    {
        // True where File compares paths without regard to case, as on Windows; false on Android
        // and most Unix systems.
        fsIsIgnoreCase = new File("A").equals(new File("a"));
        // Records whether the path of "/" ends with the platform separator.
        fsNormalizesPosixSeparator = (new File("/").getPath().endsWith(File.separator));
    }

    /**
     * Copies in 1024-byte chunks until the end of the stream, then closes both streams.
     */
    public static void copyStream(InputStream ips, OutputStream ops) throws IOException{
        byte[] b = new byte[1024];
        int len = -1;
        while((len=ips.read(b))!=-1){
            ops.write(b, 0, len);
        }
        ips.close();
        ops.close();
    }
    /**
     * Concatenates the inputs in argument order into ops, closing each input after it is drained
     * and closing ops at the end; with no inputs it just closes ops.
     */
    public static void copyStream(OutputStream ops, InputStream... ipss) throws IOException{
        for(InputStream ips:ipss){
            byte[] b = new byte[1024];
            int len = -1;
            while((len=ips.read(b))!=-1){
                ops.write(b, 0, len);
            }
            ips.close();
        }
        ops.close();
    }
    public static void copy(InputStream src,File dest) throws IOException{
        // Creates any missing parent directories first, so dest can sit in a new folder.
        if(dest.getParentFile()!=null){
            dest.getParentFile().mkdirs();
        }
        copyStream(src, new FileOutputStream(dest));
    }
    public static boolean isStreamElement(String elementName) {
        return new File(elementName).exists();
    }

    /**
     * Returns null instead of throwing for any failure, including a missing file, despite the
     * throws clause.
     */
    public static InputStream openInputStreamElement(String streamName) throws IOException {
        try {
            return new FileInputStream(new File(streamName));
        } catch (Throwable e) {
            return null;
        }
    }

    public OutputStream openOutputStreamElement(String streamName) throws IOException {
        return new FileOutputStream(new File(streamName));
    }
    public static void createParentDirs(String filename) {
        makeParentDirectories(new File(filename));
    }

    public static void deleteFile(String filename) {
        if (FileUtil.isStreamElement(filename)) {
            FileUtil.delete(filename);
        }
    }

    public static void renameFile(String oldName, String newName) {
        FileUtil.renameOverwrite(oldName, newName);
    }

    /**
     * Tries File.delete a second time if the first attempt fails, then only logs to stderr; a
     * missing file also ends with a logged message.
     */
    public static void delete(String filename) {
        boolean suc=new File(filename).delete();
        if(!suc){
            suc = new File(filename).delete();
        }
        if(!suc){
            System.err.println("delete file erro ===>"+filename);
        }
    }

    public static boolean exists(String filename) {
        return new File(filename).exists();
    }

    /**
     * With resource set, the name is resolved as a resource of the given class, where a leading
     * "/" means the classpath root and otherwise the path is relative to that class's package;
     * null or empty names return false.
     */
    public static boolean exists(String fileName, boolean resource, Class cla) {
        if (fileName == null || fileName.length() == 0)
            return false;
        if(resource){
            return cla.getResource(fileName)!=null;
        }else{
            return exists(fileName);
        }
    }

    /**
     * Deletes any existing newname first, since File.renameTo may fail when the target exists,
     * then creates the target's parent directories and moves the file.
     */
    private static void renameOverwrite(String oldname, String newname) {
        if (exists(oldname)) {
            delete(newname);
            File file = new File(oldname);
            createParentDirs(newname);
            file.renameTo(new File(newname));
        } else {
            System.err.println(oldname+" not exist");
        }
    }

    public static String absolutePath(String path) {
        return new File(path).getAbsolutePath();
    }

    public static void makeParentDirectories(File f) {
        String parent = f.getParent();
        // A bare file name has no parent, so nothing needs creating.
        if (null != parent) new File(parent).mkdirs();
    }

    /**
     * The size of the buffers to use.
     */
    private static final int BUFFER_SIZE = 65536;

    /**
     * The empty buffer for really empty streams.
     */
    private static final byte[] EMPTY_BUFFER = new byte[0];

    /**
     * Fully read the contents of a file and
     * dispose the buffer.
     * @param in the buffer to read & close
     * @return the contents of the file
     * @throws IOException
     */
    public static String readEntirely(BufferedReader in) throws IOException {
        try {
            // Each line gets "\n" appended, including the last, so "a\r\nb" comes back as
            // "a\nb\n".
            StringBuffer buf = new StringBuffer();

            String line = in.readLine();
            while (line != null) {
                buf.append(line + "\n");
                line = in.readLine();
            }

            return buf.toString();
        } finally {
            in.close();
        }
    }

    /**
     * Fully read the contents of a file.
     * @param f the file to read
     * @return the contents of the file
     * @throws IOException
     */
    public static String readEntirely(File f) throws IOException {
        // Decodes with the platform default charset through the stream overload, which also closes
        // the file.
        return FileUtil.readEntirely(new FileInputStream(f));
    }

    /**
     * Fully read the contents of a stream and
     * dispose the stream.
     * @param is the {@link InputStream} to read & close
     * @return the contents of the stream
     * @throws IOException
     */
    public static String readEntirely(InputStream is) throws IOException {
        try {
            ByteArrayOutputStream sb = new ByteArrayOutputStream();
            byte[] buffer = new byte[BUFFER_SIZE];

            int c;
            while((c=is.read(buffer))!=-1){
                sb.write(buffer,0,c);
            }

            // ByteArrayOutputStream.toString() decodes the bytes with the platform default
            // charset.
            return sb.toString();
        } finally {
            is.close();
        }
    }

    /**
     * Concatenate a directory path and a filename with a "/" between them.
     *
     * @param dir the directory path
     * @param file the filename
     * @return the concatenated path
     */
    public static String concat(String dir, String file) {
        // Does not handle separators, so concat("a/", "b") gives "a//b".
        return dir + "/" + file;
    }

    /**
     * Deletes the specified file/directory(recursively). Notice that
     * {@link File#delete() } cannot delete directories if they are not empty.
     *
     * @param file the file/dir to delete
     * @return true if the file was deleted
     */
    public static boolean forceDelete(File file) {
        // A missing path counts as already deleted; children are removed depth first, and the
        // first child that fails ends the walk with false and leaves the rest in place.
        if (!file.exists()) {
            return true;
        } else if (file.isDirectory()) { // It's a directory
            File[] files = file.listFiles();
            for (int i = 0; i < files.length; i++)
                if (!forceDelete(files[i]))
                    return false;
        } else if (file.isFile()) { // It's a file
            // A path that is neither a file nor a directory falls through to the final delete.
            return file.delete();
        }

        return file.delete();
    }

    /**
     * Get the files on the path from <code>root</code> down to <code>file</code>,
     * ordered from the root.
     */
    public static List getPathFiles(File root, File file) {
        List ret = new ArrayList();
        // Follows parent links until a path's absolute form equals root's; if root is never
        // reached, the walk stops at the top of the file system and root is still appended; for
        // example root /a and file /a/b/c give [/a, /a/b, /a/b/c] after the reverse.
        while (file != null && !file.getAbsolutePath().equals(root.getAbsolutePath())) {
            ret.add(file);
            file = file.getParentFile();
        }
        if (root != null) {
            ret.add(root);
        }
        Collections.reverse(ret);
        return ret;
    }

    /**
     * Get a list of all {@link File}s got from <code>dir</code>, including
     * those in sub dirs.
     *
     * @param dir the dir to list.
     * @return the list of {@link File}s.
     */
    public static Collection listAll(File dir, Collection ignore) {
        return listAll(dir, new ArrayList(), ignore);
    }

    private static Collection listAll(File file, Collection list, Collection ignore) {
        // ignore is matched against the bare name, so an ignored name excludes that entry and, for
        // a directory, everything under it; a directory is added before its contents.
        if (ignore.contains(file.getName()))
            return list;
        if (file.exists())
            list.add(file);

        if (file.isDirectory()) { // It's a directory
            File[] files = file.listFiles();
            for (int i = 0; i < files.length; i++)
                listAll(files[i], list, ignore);

            return list;
        } else if (file.isFile()) { // It's a file
            return list;
        }

        return list;
    }

    /**
     * Resolve a {@link File} from the parent <code>file</code> and
     * <code>filename</code>.
     * @param file the parent file
     * @param filename the child file name
     * @return the resolved {@link File}
     */
    public static File resolveFile(File file, String filename) {
        File f = new File(filename);

        // An absolute filename ignores the parent.
        if (f.isAbsolute())
            return f;

        return new File(file, filename);
    }


    public static void main(String[] args) {
    }
    public static File[] getAllFileOfDir(String srcPath, FileFilter filter){
        File f = new File(srcPath);
        // Lists only direct children, and returns null if srcPath is not a readable directory.
        return f.listFiles(filter);
    }

    /**
     * @param f
     * @param encoding
     * @param appendStr
     * @param end
     *            end==true, = fileText+appendStr end==false, =>
     *            appendStr+fileText;
     */
    public static void appendText(File f, String encoding, String appendStr,
                                  boolean end) {
        String replaceText = null;
        String fileText = null;
        // A missing file is first created empty so that the read below finds it.
        if (!f.exists()) {
            FileUtil.writeBytes2File(f.getAbsolutePath(), new byte[0]);
        }
        try {
            fileText = FileUtil
                    .readTextOfFile(f.getAbsolutePath(), encoding);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        if (end) {
            try {
                replaceText = fileText + appendStr;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                replaceText = appendStr + fileText;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Works by passing the whole old text to replaceFile as the search string, for example old
        // text "x", appendStr "y" and end true write "xy".
        FileUtil.replaceFile(f, encoding, fileText, replaceText);
    }
    public static FileInputStream getDataFile(Context context, String name) throws FileNotFoundException{
        // Opens a file in the app's private files directory and throws FileNotFoundException when
        // it does not exist.
        return context.openFileInput(name);
    }
}
