/*
 * Resumes sign-up after the image upload and reports success to the original callback through
 * notifySuccess, whether the upload succeeded or failed.
 */
package singles420.entrision.com.singles420;

class SignUpProceedListener implements SinglesService.ImageUploadCallback {
    final SignUpHandler handler;
    SignUpProceedListener(SignUpHandler handler) {
        this.handler = handler;
    }
    @Override
    public void onSuccess() {
        handler.api.notifySuccess(this.handler.activity, this.handler.callback);
    }
    @Override
    public void onError(int reason) {
        handler.api.notifySuccess(this.handler.activity, this.handler.callback);
    }
}
