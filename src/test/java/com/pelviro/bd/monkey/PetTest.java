/*
 * Drives the pet screen opened from the monkey main screen and checks the pet list, a pet's detail
 * layer and the requests behind its operation button. pets() opens the screen and waits for the
 * list to fill. pet(i) finds a pet by index in the two-a-row layout, and detail(i) taps it and
 * waits for the detail to load. After pressing the button, each test checks the dialog layer that
 * follows, a parameter from the server's recorded request and the last sound asked for.
 */
package com.pelviro.bd.monkey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static stubs.GameServer.MONKEY;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

import com.pelviro.coll.app.R;

import org.junit.Test;

/**
 * Pets (PetActivity) from the main screen: the list, a pet's detail (PetDetailLayer with its
 * PetOperationView), hatching, levelling up, evolving, the short-of dialog and the preview.
 */
public class PetTest extends PlayFlow {
    /**
     * Set by pets(); pet() and detail() read it, so each test calls pets() first.
     */
    private PetActivity pets;

    private PetActivity pets() {
        click(enterMonkeyPastTheStory().findViewById(R.id.main_pet));
        pets = next(PetActivity.class);
        // Two rows means three or four pets at two a row, which covers the indexes 0 to 3 the
        // tests use.
        idleUntil(() -> ((ViewGroup) pets.findViewById(R.id.pet_box)).getChildCount() == 2);
        return pets;
    }

    /** The pet at index i (two a row). */
    private View pet(int i) {
        // Index i sits in row i/2, slot i%2: for example, i=3 is the second row's pet_2.
        View row = ((ViewGroup) pets.findViewById(R.id.pet_box)).getChildAt(i / 2);
        return row.findViewById(i % 2 == 0 ? R.id.pet_1 : R.id.pet_2);
    }

    /** Taps pet i and waits for its detail (a hatched pet's after its detail request). */
    private View detail(int i) {
        click(pet(i));
        View detail = awaitLayer(pets, "PetDetailLayer");
        // The progress text is filled only once the detail has loaded, so a non-empty text marks
        // the layer as ready.
        idleUntil(() -> text(detail, R.id.goods_progress).length() > 0);
        return detail;
    }

    private String paramOf(String path, String key) {
        // Reads only the first call to that path, so each test checks a path it calls once, or the
        // first of its calls.
        return server.calls(MONKEY, "monkeydu/app/player/" + path).get(0).param(key);
    }

    @Test
    public void theListShowsThePetsAndAnEggHatchesFromItsDebris() {
        pets();
        assertEquals("宠物1", text(pet(0), R.id.pet_name));
        assertEquals(View.VISIBLE, pet(0).findViewById(R.id.pet_news).getVisibility());
        assertEquals("特权专属", text(pet(1), R.id.pet_vip_text));
        assertEquals(View.VISIBLE, pet(1).findViewById(R.id.pet_vip).getVisibility());
        assertEquals("宠物3 Lv5", text(pet(2), R.id.pet_name));

        View detail = detail(0);
        View stages = detail.findViewById(R.id.pet_detail_list);
        assertEquals(3, ((ViewGroup) stages).getChildCount());
        assertEquals("小1 Lv1", text(((ViewGroup) stages).getChildAt(0), R.id.pet_name));
        assertEquals("初级形态", text(((ViewGroup) stages).getChildAt(0), R.id.pet_evolution));
        assertEquals("孵化", text(detail, R.id.pet_btn_operation));
        assertEquals("10/10", text(detail, R.id.goods_progress));

        click(detail.findViewById(R.id.pet_btn_operation));
        // Hatching answers with the same PetEvolutionDialog as evolving; only the title and the
        // name differ.
        View hatched = awaitLayer(pets, "PetEvolutionDialog");
        assertEquals("801", paramOf("pack/hatch", "packId"));
        assertEquals("孵化成功", text(hatched, androidx.loader.R.id.title));
        assertEquals("小1", text(hatched, R.id.hatch_pet_name));
        assertEquals("/sound/hatch", lastSound());
        // Now hatched: its levels from the detail.
        idleUntil(() -> detail.findViewById(R.id.pet_lv_detail).getVisibility() == View.VISIBLE);
        // After hatching, the detail is asked for again by player pet id, which now exists.
        assertEquals("1", paramOf("pet/detail", "playerPetId"));
        assertEquals("力量：10", text(detail, R.id.pet_now_detail_attack));

        // Closing the detail reloads the list.
        click(detail.findViewById(R.id.btn_close));
        // Two list calls: the one that filled the screen and the reload after closing.
        idleUntil(() -> server.calls(MONKEY, "monkeydu/app/player/pet/list").size() == 2);
    }

    @Test
    public void aPetLevelsUpWithItsRations() {
        pets();
        View detail = detail(2);
        assertEquals("升级", text(detail, R.id.pet_btn_operation));
        assertEquals("20/5", text(detail, R.id.goods_progress));
        // Pet 2 is already hatched, so the detail shows its current and next level side by side.
        assertEquals("Lv.5", text(detail, R.id.pet_now_detail_lv));
        assertEquals("Lv.6", text(detail, R.id.pet_next_detail_lv));

        click(detail.findViewById(R.id.pet_btn_operation));
        View up = awaitLayer(pets, "LevelUpDialog");
        assertEquals("900", paramOf("pet/upgrade", "packId"));
        // The upgrade request carries both the ration pack and the player pet it feeds.
        assertEquals("3", paramOf("pet/upgrade", "playerPetId"));
        assertEquals("生命：160", text(up, R.id.pow_life));
        assertEquals("暴发：5%", text(up, R.id.pow_critic));
        assertEquals("/sound/lvup", lastSound());
    }

    @Test
    public void aPetEvolvesWithItsDebrisAndPreviewsItsStages() {
        pets();
        View detail = detail(3);
        assertEquals("升阶", text(detail, R.id.pet_btn_operation));
        assertEquals("初级形态", text(detail, R.id.pet_now_class));
        assertEquals("高级形态", text(detail, R.id.pet_next_class));

        click(detail.findViewById(R.id.pet_btn_operation));
        View evolved = awaitLayer(pets, "PetEvolutionDialog");
        assertEquals("4", paramOf("pet/evolution", "playerPetId"));
        assertEquals("进阶成功", text(evolved, androidx.loader.R.id.title));
        assertEquals("中4", text(evolved, R.id.hatch_pet_name));
        assertEquals("/sound/advanced", lastSound());
        click(evolved.findViewById(R.id.hatch_confirm));
        // Lets the dialog's dismissal run before the preview button is tapped.
        elapse(300);

        click(detail.findViewById(R.id.pet_pre_view));
        View preview = awaitLayer(pets, "PetPreLayer");
        ViewGroup stages = preview.findViewById(R.id.pet_detail_list);
        assertEquals(3, stages.getChildCount());
        // The preview lists all three stages, the last one being the top form at level 20.
        assertEquals("大4 Lv20", text(stages.getChildAt(2), R.id.pet_name));
        assertEquals("特级形态", text(stages.getChildAt(2), R.id.pet_evolution));
    }

    @Test
    public void anEggShortOfDebrisPlaysTheDebrisSoundAndLeadsToItsSource() {
        pets();
        View detail = detail(1);
        assertEquals("获取", text(detail, R.id.pet_btn_operation));
        assertEquals("3/10", text(detail, R.id.goods_progress));

        click(detail.findViewById(R.id.pet_btn_operation));
        // The short-of case plays its sound before the dialog is checked.
        assertEquals("/sound/needpetsp", lastSound());
        Dialog dialog = latestDialog();
        assertEquals("宠物碎片不足，是否前往特权商城获取", text(dialog, R.id.tv_info));
        click(dialog.findViewById(R.id.btn_confirm));
        next(PurchaseActivity.class);
        // The confirm leads to the shop without any hatch dialog having opened.
        assertNull(layer(pets, "PetEvolutionDialog"));
    }
}
