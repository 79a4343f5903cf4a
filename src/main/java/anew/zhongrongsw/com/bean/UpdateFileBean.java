package anew.zhongrongsw.com.bean;

/**
 * fileUrl is where the server serves the uploaded file.
 */
public class UpdateFileBean {
    private String fileUrl;

    public String getFileUrl() {
        return fileUrl;
    }
}
