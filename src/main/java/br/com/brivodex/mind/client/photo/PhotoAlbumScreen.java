/*
 * Shows a photo album of up to 50 pages on the client as one 192x192 panel, scaled and centred on
 * screen. Pages are decoded from the opening packet and replaced by each sync. A page either shows
 * its photo with editable notes, shows an old photo's caption read-only, or shows an empty slot
 * that opens an inventory picker listing six photo-bearing slots at a time. Note edits, inserts
 * and removals are sent through PhotoClient.request tagged with the screen's token; after an
 * insert or removal, the notes field and the buttons it sets up stay disabled until sync arrives.
 * Mouse input and rendering are converted between screen and album coordinates.
 */
package br.com.brivodex.mind.client.photo;

import br.com.brivodex.mind.Mind;
import br.com.brivodex.mind.photo.AlbumPage;
import br.com.brivodex.mind.photo.PhotoNetwork;
import br.com.brivodex.mind.photo.PhotoRef;
import br.com.brivodex.mind.photo.PhotoRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractScrollWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.MultilineTextField;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.util.StringUtil;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class PhotoAlbumScreen extends Screen {
	/**
	 * Id taken from the opening packet and put into every request this screen builds.
	 */
	private final UUID token;
	/**
	 * At most 50 entries; the index equal to the size stands for the blank page after the last
	 * stored one.
	 */
	private List<AlbumPage> pages;
	/**
	 * page runs from 0 to min(49, pages.size()); left and top are the album-space origin that
	 * widgets are placed from.
	 */
	private int page,left,top,pickerPage;
	/**
	 * awaiting is set by mutate and cleared only by sync.
	 */
	private boolean picker,awaiting;
	/**
	 * Maps album space to screen space: screen = origin + album * scale.
	 */
	private float scale; private int originX,originY;
	private PageNotes text;
	/**
	 * Inventory slot indices holding a photo ref, rebuilt on every picker init.
	 */
	private final List<Integer> pickerSlots=new ArrayList<>();

	public PhotoAlbumScreen(PhotoNetwork.Packet packet) { super(Component.translatable("item."+Mind.namespace()+".photo_album")); token=packet.id(); read(packet); }
	public UUID token() { return token; }
	/**
	 * A decode failure or more than 50 pages yields an empty list rather than a partial one.
	 */
	private void read(PhotoNetwork.Packet packet) { pages=AlbumPage.CODEC.listOf().parse(NbtOps.INSTANCE,packet.tag().get("pages")).result().filter(pages->pages.size()<=50).orElse(List.of()); }
	/**
	 * Widgets are rebuilt only once the screen has been initialised, since minecraft is still null
	 * before then.
	 */
	public void sync(PhotoNetwork.Packet packet) { read(packet); awaiting=false; if (minecraft!=null) rebuildWidgets(); }
	/**
	 * Returns AlbumPage.EMPTY for the trailing blank page, where page equals pages.size().
	 */
	private AlbumPage current() { return page<pages.size()?pages.get(page):AlbumPage.EMPTY; }
	/**
	 * Old pages get no notes field; their photo's caption is drawn in its place.
	 */
	private boolean old() { return current().photo().filter(PhotoRef::isOld).isPresent(); }

	@Override public boolean isPauseScreen() { return false; }
	/**
	 * Saves first because the rebuild during resize replaces the notes field and would lose unsent
	 * text.
	 */
	@Override public void resize(Minecraft minecraft,int width,int height) { save(); super.resize(minecraft,width,height); }

	@Override
	protected void init() {
		// the 192x192 album is centred and scaled up to at most 2x
		scale=Math.min(2F,Math.min((height-16)/192F,(width-16)/192F));
		// Example: 854x480 gives scale min(2, 29/12, 419/96) = 2, so originX = (854-384)/2 = 235
		// and originY = (480-384)/2 = 48.
		originX=Math.round((width-192F*scale)/2F); originY=Math.round((height-192F*scale)/2F);
		// text stays null in picker mode and on old pages, which makes save a no-op there.
		left=0; top=0; text=null;
		if (picker) { pickerWidgets(); return; }
		if (!old()) {
			text=addRenderableWidget(new PageNotes()); text.setCharacterLimit(256); text.setValue(current().text()); text.active=!awaiting;
		}
		Button previous=addRenderableWidget(arrow(false,button->flip(-1))),next=addRenderableWidget(arrow(true,button->flip(1)));
		// With 3 stored pages, next stays active up to page 3, the blank page; page 49 is the hard
		// limit.
		previous.active=page>0&&!awaiting; next.active=page<Math.min(49,pages.size())&&!awaiting;
		if (current().photo().isPresent()) {
			// Sends REMOVE with slot 0 and is drawn as a small 0.75-scale text label instead of a
			// button frame.
			var remove=addRenderableWidget(new Button(left+128,top+8,40,12,key("take_out"),button->mutate(PhotoNetwork.REMOVE,0),Button.DEFAULT_NARRATION) {
				@Override protected void renderWidget(GuiGraphics graphics,int mouseX,int mouseY,float partialTick) {
					graphics.pose().pushPose(); graphics.pose().translate(getX()+width/2F,getY(),0F); graphics.pose().scale(.75F,.75F,1F);
					graphics.drawString(font,getMessage(),-font.width(getMessage())/2,0,isHoveredOrFocused()?0xFF716044:0xFF403326,false); graphics.pose().popPose();
				}
			});
			remove.active=!awaiting;
		}
		addRenderableWidget(Button.builder(CommonComponents.GUI_DONE,button->onClose()).bounds(left+56,top+8,48,12).build());
	}

	private static Component key(String key) { return Component.translatable("photo."+Mind.namespace()+"."+key); }

	private void save() {
		// Skips when there is no field, the page is old, a mutation is pending, or the text is
		// unchanged.
		if (text==null||old()||awaiting||text.getValue().equals(current().text())) return;
		String value=text.getValue();
		CompoundTag tag=new CompoundTag(); tag.putString("text",value);
		PhotoClient.request(PhotoNetwork.packet(PhotoNetwork.EDIT,token,page,0,tag));
		// Mirrors the edit locally so later saves compare against it; the blank trailing page is
		// appended first so set has an index to replace.
		var updated=new ArrayList<>(pages); if (page==updated.size()) updated.add(AlbumPage.EMPTY); updated.set(page,new AlbumPage(current().photo(),value)); pages=List.copyOf(updated);
	}

	/**
	 * Clamps the target page, e.g. 2 stored pages, page 2 and delta +1 give min(2, 3) = 2.
	 */
	private void flip(int delta) { save(); page=Math.max(0,Math.min(Math.min(49,pages.size()),page+delta)); rebuildWidgets(); }

	/**
	 * slot is the inventory index for INSERT and 0 for REMOVE; pending notes are saved before
	 * awaiting blocks further saves.
	 */
	private void mutate(int action,int slot) { save(); awaiting=true; picker=false; PhotoClient.request(PhotoNetwork.packet(action,token,page,slot,new CompoundTag())); rebuildWidgets(); }

	private void pickerWidgets() {
		pickerSlots.clear();
		if (minecraft!=null&&minecraft.player!=null) for (int i=0;i<minecraft.player.getInventory().items.size();i++) if (PhotoRegistry.ref(minecraft.player.getInventory().getItem(i))!=null) pickerSlots.add(i);
		// Index of the last six-slot page, e.g. 13 slots give 12/6 = 2; pickerPage is pulled back
		// if the inventory has shrunk.
		int last=Math.max(0,(pickerSlots.size()-1)/6); pickerPage=Math.min(pickerPage,last);
		for (int i=pickerPage*6;i<Math.min(pickerSlots.size(),pickerPage*6+6);i++) {
			int slot=pickerSlots.get(i); var stack=minecraft.player.getInventory().getItem(slot); var ref=PhotoRegistry.ref(stack); Component name=ref==null?stack.getHoverName():ref.title();
			// i%6 gives the row within the current six-slot page, 23 pixels apart.
			addRenderableWidget(new Button(left+42,top+30+i%6*23,130,20,name,button->mutate(PhotoNetwork.INSERT,slot),Button.DEFAULT_NARRATION) {
				@Override protected void renderWidget(GuiGraphics graphics,int mouseX,int mouseY,float partialTick) {
					graphics.fill(getX(),getY(),getX()+width,getY()+height,isHoveredOrFocused()?0xFF64533D:0xFF3C3329);
					graphics.drawString(font,font.plainSubstrByWidth(getMessage().getString(),width-8),getX()+4,getY()+6,0xFFE1D4B8,false);
				}
			});
		}
		addRenderableWidget(arrow(false,button->{ pickerPage=Math.max(0,pickerPage-1); rebuildWidgets(); })).active=pickerPage>0;
		addRenderableWidget(arrow(true,button->{ pickerPage++; rebuildWidgets(); })).active=pickerPage<last;
		addRenderableWidget(Button.builder(CommonComponents.GUI_BACK,button->{ picker=false; rebuildWidgets(); }).bounds(left+56,top+8,48,12).build());
	}

	@Override public boolean mouseClicked(double x,double y,int button) {
		// Widgets live in album coordinates, so the event is converted before hit-testing and
		// before super dispatches it.
		x=(x-originX)/scale; y=(y-originY)/scale;
		// A left click on the empty 128x72 photo area saves the notes and opens the picker at its
		// first page.
		if (!picker&&!awaiting&&button==0&&current().photo().isEmpty()&&x>=left+32&&x<left+160&&y>=top+24&&y<top+96) { save(); picker=true; pickerPage=0; rebuildWidgets(); return true; }
		return super.mouseClicked(x,y,button);
	}
	@Override public boolean mouseReleased(double x,double y,int button) { return super.mouseReleased((x-originX)/scale,(y-originY)/scale,button); }
	@Override public boolean mouseDragged(double x,double y,int button,double dx,double dy) { return super.mouseDragged((x-originX)/scale,(y-originY)/scale,button,dx/scale,dy/scale); }
	@Override public boolean mouseScrolled(double x,double y,double dx,double dy) { return super.mouseScrolled((x-originX)/scale,(y-originY)/scale,dx,dy); }
	/**
	 * Closing the screen sends any unsaved notes.
	 */
	@Override public void removed() { save(); }
	/**
	 * Left empty; render draws its own dimming fill over the whole screen.
	 */
	@Override public void renderBackground(GuiGraphics graphics,int mouseX,int mouseY,float partialTick) {}

	private void pickerPanel(GuiGraphics graphics) {
		// Nine-slice: ex/ey are destination edges and sx/sy source edges in the 32x32 region at
		// (96,192); the 4px corners keep their size and the middle stretches.
		int[] ex={16,20,172,176},ey={26,30,164,168},sx={0,4,28,32},sy={0,4,28,32};
		for (int x=0;x<3;x++) for (int y=0;y<3;y++) graphics.blit(Mind.id("textures/gui/photo_album.png"),ex[x],ey[y],ex[x+1]-ex[x],ey[y+1]-ey[y],96+sx[x],192+sy[y],sx[x+1]-sx[x],sy[y+1]-sy[y],256,256);
	}

	/**
	 * The scissor ignores the pose transform, so the album rectangle is converted to screen pixels
	 * by hand, with floor and ceil so partly covered pixels stay visible.
	 */
	private void clip(GuiGraphics graphics,int x,int y,int width,int height) { graphics.enableScissor(originX+(int)Math.floor(x*scale),originY+(int)Math.floor(y*scale),originX+(int)Math.ceil((x+width)*scale),originY+(int)Math.ceil((y+height)*scale)); }

	private Button arrow(boolean next,Button.OnPress action) {
		return new Button(left+(next?137:32),top+174,23,13,Component.literal(next?">":"<"),action,Button.DEFAULT_NARRATION) {
			// u is 23 for the hovered, active look; v 192 holds the next arrow and 205 the
			// previous one.
			@Override protected void renderWidget(GuiGraphics graphics,int mouseX,int mouseY,float partialTick) { graphics.blit(Mind.id("textures/gui/photo_album.png"),getX(),getY(),isHoveredOrFocused()&&active?23:0,next?192:205,23,13,256,256); }
		};
	}

	/**
	 * Wraps text at 128 pixels and exposes line ranges and selection bounds to the custom
	 * renderer.
	 */
	private final class NotesField extends MultilineTextField {
		NotesField() { super(font,128); }
		List<int[]> lines() { List<int[]> lines=new ArrayList<>(); for (var line:iterateLines()) lines.add(new int[]{line.beginIndex(),line.endIndex()}); return lines; }
		int selectedBegin() { return getSelected().beginIndex(); }
		int selectedEnd() { return getSelected().endIndex(); }
	}

	private final class PageNotes extends AbstractScrollWidget {
		private final NotesField field=new NotesField();
		/**
		 * Keeps the cursor row inside the 64px view of 9px rows; e.g. row 10 at scroll 0 gives 99
		 * > 63, so the scroll becomes 36.
		 */
		PageNotes() { super(left+32,top+104,128,64,key("notes")); field.setCursorListener(() -> {
			int row=field.getLineAtCursor();
			if (row*9<scrollAmount()) setScrollAmount(row*9);
			else if (row*9+9>scrollAmount()+63) setScrollAmount(row*9-54);
		}); }
		void setCharacterLimit(int limit) { field.setCharacterLimit(limit); }
		void setValue(String text) { field.setValue(text); }
		String getValue() { return field.value(); }
		/**
		 * Contents are shifted up by the scroll amount and clipped to the widget box.
		 */
		@Override public void renderWidget(GuiGraphics graphics,int mouseX,int mouseY,float partialTick) { clip(graphics,getX(),getY(),width,height); graphics.pose().pushPose(); graphics.pose().translate(0,-scrollAmount(),0); renderContents(graphics,mouseX,mouseY,partialTick); graphics.pose().popPose(); graphics.disableScissor(); }
		/**
		 * Seven lines fit in view, so 10 lines allow 27 pixels of scroll.
		 */
		@Override protected int getMaxScrollAmount() { return Math.max(0,(field.getLineCount()-7)*9); }
		// scrolling snaps to whole 9px lines
		@Override protected void setScrollAmount(double amount) { super.setScrollAmount(Math.round(amount/9)*9L); }
		@Override protected int innerPadding() { return 0; }
		@Override protected int getInnerHeight() { return field.getLineCount()*9; }
		@Override protected double scrollRate() { return 9; }
		@Override protected void renderBackground(GuiGraphics graphics) {}
		@Override protected void renderDecorations(GuiGraphics graphics) {}
		@Override public void updateWidgetNarration(NarrationElementOutput builder) { builder.add(NarratedElementType.TITLE,Component.literal(getValue())); }
		@Override public boolean keyPressed(int key,int scan,int modifiers) { return active&&isFocused()&&field.keyPressed(key); }
		/**
		 * Only characters allowed in chat are inserted.
		 */
		@Override public boolean charTyped(char value,int modifiers) { if (active&&isFocused()&&StringUtil.isAllowedChatCharacter(value)) { field.insertText(String.valueOf(value)); return true; } return false; }
		/**
		 * The scroll amount is added so the click maps to the content row under the pointer.
		 */
		@Override public boolean mouseClicked(double x,double y,int button) { if (active&&button==0&&isMouseOver(x,y)) { field.setSelecting(Screen.hasShiftDown()); field.seekCursorToPoint(x-getX(),y-getY()+scrollAmount()); return true; } return super.mouseClicked(x,y,button); }
		@Override public boolean mouseDragged(double x,double y,int button,double dx,double dy) {
			// Selecting is forced on to extend from the anchor, then reset to the shift state so
			// typing behaves normally.
			if (active&&button==0) { field.setSelecting(true); field.seekCursorToPoint(x-getX(),y-getY()+scrollAmount()); field.setSelecting(Screen.hasShiftDown()); return true; }
			return false;
		}
		protected void renderContents(GuiGraphics graphics,int mouseX,int mouseY,float partialTick) {
			String value=field.value(); int y=getY(),selectedBegin=field.selectedBegin(),selectedEnd=field.selectedEnd();
			for (int[] line:field.lines()) {
				int begin=line[0],end=line[1];
				// Highlights the part of this line that overlaps the selection, from prefix widths
				// x1 to x2.
				if (field.hasSelection()&&selectedBegin<=end&&selectedEnd>=begin) {
					int x1=font.width(value.substring(begin,Math.max(begin,selectedBegin))),x2=font.width(value.substring(begin,Math.min(end,selectedEnd)));
					graphics.fill(getX()+x1,y,getX()+x2,y+9,0x665E4930);
				}
				graphics.drawString(font,value.substring(begin,end),getX(),y,0xFF403326,false);
				// The caret blinks, shown for 300 ms out of every 600.
				if (isFocused()&&field.cursor()>=begin&&field.cursor()<=end&&Util.getMillis()/300%2==0) {
					int x=getX()+font.width(value.substring(begin,field.cursor())); graphics.fill(x,y,x+1,y+9,0xFF403326);
				}
				y+=9;
			}
		}
	}

	@Override public void render(GuiGraphics graphics,int mouseX,int mouseY,float partialTick) {
		graphics.fill(0,0,width,height,0xD0101014);
		// Mouse coordinates are converted so super.render gives widgets album-space hover
		// positions.
		mouseX=(int)((mouseX-originX)/scale); mouseY=(int)((mouseY-originY)/scale);
		graphics.pose().pushPose(); graphics.pose().translate(originX,originY,0); graphics.pose().scale(scale,scale,1);
		graphics.blit(Mind.id("textures/gui/photo_album.png"),left,top,0,0,192,192,256,256);
		if (picker) pickerPanel(graphics);
		if (!picker) {
			PhotoRef ref=current().photo().orElse(null);
			if (ref!=null) graphics.blit(PhotoClient.texture(ref),left+32,top+24,0,0,128,72,128,72);
			else {
				graphics.fill(left+32,top+24,left+160,top+96,0xFF302C26);
				graphics.drawCenteredString(font,key("add"),left+96,top+54,0xD3C6AC);
			}
			if (old()&&ref!=null) { clip(graphics,left+32,top+104,128,64); graphics.drawWordWrap(font,ref.caption(),left+32,top+104,128,0xFF716044); graphics.disableScissor(); }
			// The total counts the blank trailing page but never exceeds 50.
			graphics.drawCenteredString(font,(page+1)+" / "+Math.min(50,pages.size()+1),left+96,top+180,0xFF40382C);
		}
		// Item icons sit at x 23, left of the slot buttons at x 42, in the same 23px rows.
		if (picker&&minecraft!=null&&minecraft.player!=null) for (int i=pickerPage*6;i<Math.min(pickerSlots.size(),pickerPage*6+6);i++) graphics.renderItem(minecraft.player.getInventory().getItem(pickerSlots.get(i)),left+23,top+32+i%6*23);
		super.render(graphics,mouseX,mouseY,partialTick);
		graphics.pose().popPose();
	}
}
