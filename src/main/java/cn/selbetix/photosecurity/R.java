package cn.selbetix.photosecurity;

/** Automatically generated file. DO NOT MODIFY
 * 
 */
public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int addressbg=0x7f020000;
        public static final int buttonbarbg=0x7f020001;
        public static final int buttonbg=0x7f020002;
        public static final int document=0x7f020003;
        public static final int documents=0x7f020004;
        public static final int encript=0x7f020005;
        public static final int file=0x7f020006;
        public static final int folder=0x7f020007;
        public static final int folder_develop=0x7f020008;
        public static final int folder_locked=0x7f020009;
        public static final int i_btn_normal=0x7f02000a;
        public static final int i_btn_pressed=0x7f02000b;
        public static final int ibtnnormal=0x7f02000c;
        public static final int ibtnpressed=0x7f02000d;
        public static final int icon=0x7f02000e;
        public static final int kdebluetooth=0x7f02000f;
        public static final int kfm_home=0x7f020010;
        public static final int lock=0x7f020011;
        public static final int phtos=0x7f020012;
        public static final int shape_5=0x7f020013;
        public static final int xmag=0x7f020014;
        public static final int yast=0x7f020015;
        public static final int yastfirewall=0x7f020016;
    }
    public static final class id {
        public static final int checkBox=0x7f060002;
        public static final int filetype=0x7f060001;
        public static final int listView=0x7f060003;
        public static final int password=0x7f060000;
    }
    public static final class layout {
        public static final int dialog=0x7f030000;
        public static final int item=0x7f030001;
        public static final int main=0x7f030002;
        public static final int main1=0x7f030003;
        public static final int top=0x7f030004;
    }
    public static final class string {
        public static final int app_name=0x7f040001;
        public static final int cancel=0x7f040009;
        public static final int decriptbutton=0x7f040006;
        public static final int dialogcontent=0x7f040003;
        public static final int dialogtitle=0x7f040002;
        public static final int encriptbutton=0x7f040005;
        public static final int encriptico=0x7f04000c;
        public static final int fileico=0x7f04000b;
        public static final int folderico=0x7f04000a;
        public static final int hello=0x7f040000;
        public static final int ok=0x7f040008;
        public static final int previewbutton=0x7f040007;
        public static final int title=0x7f040004;
    }
    public static final class style {
        public static final int buttonstyle=0x7f050000;
    }
}
