/*
 * Edits one record of a fixed record store as numbers on screen and writes it back. startApp opens
 * the store and shows a form asking for a record number from 2 to 5. The OK command reads that
 * record with readRecord, copies its leading block into head, and lays out each later field as a
 * TextField through addTextFiled. The save command rebuilds the record from head followed by the
 * fields read back with getValue, in the same order, and stores it with setRecord. Saving depends
 * on index and head from the last load and on the form keeping the exact item layout built at load
 * time.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * Listens for the commands of both forms, so every command from either screen arrives in
 * commandAction and is told apart only by its label.
 */
public class FE3Killer extends MIDlet implements CommandListener {
   
    /**
     * Opened in startApp and closed in pauseApp and destroyApp. The save path writes through it,
     * while readRecord opens the store by name on its own.
     */
    RecordStore rs;
    String rsname = "fe3-2";

    
    Display display;
    Form mainForm;
    /**
     * Record number chosen on the first form, 2 to 5. Loading reads record ID index+1, and saving
     * overwrites that same ID.
     */
    int index;
    /**
     * Bytes copied unchanged from the start of the loaded record and written back first on save.
     * It holds 37 bytes plus 2 per entry in its count, e.g. 43 when that count is 3.
     */
    byte[] head;
    
    protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        try {
            rs.closeRecordStore();
        } catch (RecordStoreNotOpenException ex) {
            ex.printStackTrace();
        } catch (RecordStoreException ex) {
            ex.printStackTrace();
        }
    }

    protected void pauseApp() {
        // startApp opens the store again when the MIDlet resumes.
        try {
            rs.closeRecordStore();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected void startApp() throws MIDletStateChangeException {
        try {
            rs = RecordStore.openRecordStore(rsname, true);
        } catch (Exception e) {
        }
        // If opening fails, the exception is swallowed and rs stays null on first start, so no
        // screen is shown.
        if (rs == null) {
            return;
        }
        display = Display.getDisplay(this);

        mainForm = new Form("S\u01b0\u0309a \u0111\u00f4\u0309i");

        // Max size 1 with TextField.NUMERIC allows a single digit. Values outside
        // 2–5 are ignored below.
        mainForm.append(new TextField("Hãy nhập cần phải sửa đổi các kho lưu trữ. 2-5, tương ứng, tương ứng với bốn đăng nhập", "2", 1, TextField.NUMERIC));

        mainForm.addCommand(new Command("Chọn", Command.OK, 8));
        mainForm.addCommand(new Command("Bỏ", Command.EXIT, 8));
        mainForm.setCommandListener(this);
        display.setCurrent(mainForm);
    }
    /**
     * Adds 1 to the zero-based recordId because record IDs start at 1. Returns null when the store
     * holds recordId records or fewer, e.g. recordId 5 needs at least 6 records. The store is
     * closed on both paths.
     */
    public static final byte[] readRecord(String storeName, int recordId)
            throws Exception {

        RecordStore recordStore = RecordStore.openRecordStore(storeName, true);
        int recNum = recordStore.getNumRecords();
        if (recNum != 0 && recordId < recNum) {
            byte data[] = recordStore.getRecord(recordId + 1);
            recordStore.closeRecordStore();

            return data;
        } else {
            recordStore.closeRecordStore();
            return null;
        }
    }

    public void commandAction(Command comm, Displayable dis) {
        try {
            String cmd = comm.getLabel();
            if (cmd.equals("Chọn")) {

                // An empty field makes parseInt throw, and the catch at the end of this method
                // prints it while the chooser form stays on screen.
                index = Integer.parseInt(((TextField) mainForm.get(0)).getString());

                if (index < 2 || index > 5) {
                    return;
                }

                //Đọc tệp khả năng lưu trữ cụ thể
                byte temp[] = readRecord(rsname, index);
                // If readRecord returned null, this constructor throws and the load ends in the
                // catch below.
                DataInputStream dis2 = new DataInputStream(new ByteArrayInputStream(temp));

                //Tập tin luồng được viết lại

                ByteArrayOutputStream babos = new ByteArrayOutputStream();
                DataOutputStream dm = new DataOutputStream(babos);

                //Sao chép nguyên phần đầu của bản lưu

                dm.writeByte(dis2.readByte());

                // The fixed part of the header is 36 bytes: 2 single bytes, 3 shorts, 8 bytes, 11
                // bytes, 2 ints and 1 byte. Each is copied at the same width, so the bytes come
                // out in the same order.
                dm.writeByte(dis2.readByte());
                dm.writeShort(dis2.readShort());
                dm.writeShort(dis2.readShort());
                dm.writeShort(dis2.readShort());

                dm.writeByte(dis2.readByte());
                dm.writeByte(dis2.readByte());
                dm.writeByte(dis2.readByte());
                dm.writeByte(dis2.readByte());
                dm.writeByte(dis2.readByte());
                dm.writeByte(dis2.readByte());
                dm.writeByte(dis2.readByte());
                dm.writeByte(dis2.readByte());



                for (int op = 0; op < 11; op++) {
                    dm.writeByte(dis2.readByte());
                }

                dm.writeInt(dis2.readInt());
                dm.writeInt(dis2.readInt());
                dm.writeByte(dis2.readByte());

                // Count for the variable part of the header, with 2 bytes per entry. Being signed,
                // a value above 127 reads as negative, and the loop then copies no entries.
                byte nums = dis2.readByte();
                dm.writeByte(nums);

                for (byte m = 0; m < nums; m++) {
                    dm.writeByte(dis2.readByte());
                    dm.writeByte(dis2.readByte());

                }
                //Giữ phần đầu để ghi lại khi lưu


                head = babos.toByteArray();

                //Số lượng vai trò

                int roleCount = dis2.readByte();

                // Save depends on this layout. Item 0 is the role count. Each role then has a name
                // label, 23 byte fields, 1 short field, the item count and two fields per item.
                // One final byte comes last. A role with 2 items takes 1+23+1+1+4 = 30 form items.
                Form fom = new Form("Thông tin vai trò");
                addTextFiled(fom, roleCount, false, "Số lượng các vai trò");

                //Mỗi vai trò: nhãn tên, các trường chỉ số và vật phẩm
                for (byte mm = 0; mm < roleCount; mm++) {

                    // Appended before the ID field so the name label sits above it, and its text
                    // is filled once the ID is read. Save skips this item because getValue would
                    // fail casting it to TextField.
                    StringItem item = new StringItem("", "");
                    fom.append(item);
                    int id = dis2.readByte();
                    addTextFiled(fom, id, true, "ID");
                    item.setText(GetName(id));

                    addTextFiled(fom, dis2.readByte(), true, "Loại");
                    addTextFiled(fom, dis2.readByte(), true, "Lớp");
                    addTextFiled(fom, dis2.readByte(), true, "Kinh nghi\u00ea\u0323m");

                    addTextFiled(fom, dis2.readByte(), true, "Trại (0: 1 của chúng tôi: kẻ thù: thân thiện)");

                    addTextFiled(fom, dis2.readByte(), true, "Năng");
                    addTextFiled(fom, dis2.readByte(), true, "Tốc độ");
                    addTextFiled(fom, dis2.readByte(), true, "Quốc phòng");
                    addTextFiled(fom, dis2.readByte(), true, "Ma thuật");
                    addTextFiled(fom, dis2.readByte(), true, "Tối đa vật lý");
                    addTextFiled(fom, dis2.readByte(), true, "Hiện vật lý");
                    addTextFiled(fom, dis2.readByte(), true, "May mắn");
                    addTextFiled(fom, dis2.readByte(), true, "Di \u0111\u00f4\u0323ng");
                    addTextFiled(fom, dis2.readByte(), true, "Loại");
                    addTextFiled(fom, dis2.readByte(), true, "Chưa biết");
                    addTextFiled(fom, dis2.readByte(), true, "Chưa biết");
                    addTextFiled(fom, dis2.readByte(), true, "Chưa biết");
                    addTextFiled(fom, dis2.readByte(), true, "X phối hợp");
                    addTextFiled(fom, dis2.readByte(), true, "Y phối hợp");
                    addTextFiled(fom, dis2.readByte(), true, "Công nghệ");
                    addTextFiled(fom, dis2.readByte(), true, "Chưa biết");
                    addTextFiled(fom, dis2.readByte(), true, "Chưa biết");
                    addTextFiled(fom, dis2.readByte(), true, "Chưa biết");

                    // The only two-byte field per role, and save writes it back with writeShort.
                    addTextFiled(fom, dis2.readShort(), true, "Chưa biết");

                    byte itemCount = dis2.readByte();

                    // itemCount is signed, so a count byte above 127 reads as negative.
                    addTextFiled(fom, itemCount, false, "Số lượng mặt hàng");

                    // A negative itemCount lists no items, which matches the save loop because it
                    // reads the same count back.
                    for (int nn = 0; nn < itemCount; nn++) {

                        addTextFiled(fom, dis2.readByte(), true, "Hàng hóa" + nn);
                        addTextFiled(fom, dis2.readByte(), true, "Hàng hóa" + nn + "Số lượng");
                    }

                }

                // Trailing byte after all roles. The record is rebuilt only up to here, so bytes
                // after it are not written back on save.
                addTextFiled(fom, dis2.readByte(), false, "Chưa biết");



                // Both commands are of type OK, and commandAction tells them apart by label only.
                fom.addCommand(new Command("Tiết kiệm", Command.OK, 8));
                fom.addCommand(new Command("Rút lui", Command.OK, 8));
                fom.setCommandListener(this);
                display.setCurrent(fom);

            } else if (cmd.equals("Rút lui")) {
                // Returns to the chooser without saving. head and index stay as they are until the
                // next load.
                display.setCurrent(mainForm);
            } else if (cmd.equals("Bỏ")) {
                // Closes the store before ending the MIDlet.
                destroyApp(true);
                notifyDestroyed();
            } else if (cmd.equals("Tiết kiệm")) {

                ByteArrayOutputStream bos2 = new ByteArrayOutputStream();
                DataOutputStream dm2 = new DataOutputStream(bos2);

                //Viết lại đầu tiên lưu đi
                dm2.write(head);

                // The save command is only added to the role form, so dis is that form.
                Form fom = (Form) dis;



                // m walks the form items in the order they were appended at load time, and each
                // getValue call must land on a TextField.
                int m = 0;
                int roleCount = getValue(fom, m);
                // roleCount is uneditable, so it still matches the number of role blocks on the
                // form.
                dm2.writeByte(roleCount);
                m++;

                //Mỗi vai trò: bỏ qua nhãn tên rồi ghi các trường theo thứ tự đã đọc
                for (int aa = 0; aa < roleCount; aa++) {


                    // Skips the name label added at the start of each role.
                    m++;
                    // writeByte keeps the low 8 bits, so an entered 200 is stored as 0xC8 and
                    // shows as -56 on the next load.
                    dm2.writeByte(getValue(fom, m));
                    m++;
                    dm2.writeByte(getValue(fom, m));
                    m++;
                    dm2.writeByte(getValue(fom, m));
                    m++;
                    dm2.writeByte(getValue(fom, m));
                    m++;
                    dm2.writeByte(getValue(fom, m));

                    m++;
                    dm2.writeByte(getValue(fom, m));
                    m++;
                    dm2.writeByte(getValue(fom, m));
                    m++;

                    dm2.writeByte(getValue(fom, m));
                    m++;
                    dm2.writeByte(getValue(fom, m));
                    m++;
                    dm2.writeByte(getValue(fom, m));
                    m++;
                    dm2.writeByte(getValue(fom, m));

                    m++;
                    dm2.writeByte(getValue(fom, m));
                    m++;
                    dm2.writeByte(getValue(fom, m));
                    m++;
                    dm2.writeByte(getValue(fom, m));
                    m++;
                    dm2.writeByte(getValue(fom, m));

                    m++;
                    dm2.writeByte(getValue(fom, m));
                    m++;
                    dm2.writeByte(getValue(fom, m));
                    m++;
                    dm2.writeByte(getValue(fom, m));
                    m++;
                    dm2.writeByte(getValue(fom, m));

                    m++;
                    dm2.writeByte(getValue(fom, m));
                    m++;
                    dm2.writeByte(getValue(fom, m));
                    m++;
                    dm2.writeByte(getValue(fom, m));
                    m++;
                    dm2.writeByte(getValue(fom, m));
                    m++;
                    // Written as two bytes to match the readShort at load.
                    dm2.writeShort(getValue(fom, m));
                    m++;




                    // Uneditable, so the loop visits exactly the item fields that were built.
                    int itemCount = getValue(fom, m);
                    dm2.writeByte(itemCount);
                    m++;

                    for (int nn = 0; nn < itemCount; nn++) {

                        dm2.writeByte(getValue(fom, m));

                        m++;
                        dm2.writeByte(getValue(fom, m));
                        m++;


                    }

                }

                // The final trailing byte, after all role blocks.
                dm2.writeByte(getValue(fom, m));
                m++;

                byte [] temp2 = bos2.toByteArray();


                // Overwrites record ID index+1, the same record readRecord loaded for this index.
                rs.setRecord(index + 1, temp2, 0, temp2.length);

                dm2.close();
                bos2.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Maps a role ID to the name shown above that role. IDs outside 0 to 9 get the default text,
     * including negative ones from signed bytes.
     */
    public String GetName(int id) {
        switch (id) {
            case 0:
             return "Ya gỗ";

            case 1:
                return "Silkeborg";

            case 2:
                return "Màu xám";

            case 3:
                return"Pysan";
            case 4:
                return "Ke Leibei";

            case 5:
                return "Clair";

            case 6:
                return "Falls";

            case 7:
                return "Lucas";

            case 8:
                return "Shani Ya";

            case 9:
                return "Sài Lika";

            default:
                return "Không biết những gì chim";
        }

    }

    /**
     * Throws ClassCastException if position is not a TextField, and NumberFormatException on empty
     * text. Either one aborts the save in the catch of commandAction.
     */
    public int getValue(Form fom, int position) {
        TextField filed = (TextField) fom.get(position);
        return Integer.parseInt(filed.getString());
    }

    /**
     * Each loaded value goes through here, so form positions follow the read order. A length of 16
     * fits any int, e.g. the 11 characters of -2147483648.
     */
    public void addTextFiled(Form fom, int value, boolean editable,String label) {
        // 16 is the max length. Editable fields accept only numbers, so
        // getValue can parse them.
        TextField filed = new TextField(label, value+"", 16, TextField.NUMERIC);
        // setConstraints replaces NUMERIC with UNEDITABLE, so the loaded digits become
        // display-only text that getValue still parses.
        if(!editable){
           filed.setConstraints(TextField.UNEDITABLE);
        }
        fom.append(filed);
    }

  

}
