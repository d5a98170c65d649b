/*
 * Builds the detail dialog a city screen opens for one house, using the house's state and the
 * building's base costs. The constructor lays out a header with the house picture and description.
 * It then picks one status block from the house's action and health: a repair cost panel, an
 * upgrade cost panel, or a countdown with a boost button. A second check adds training or
 * production countdowns. For idle houses, createHouseInfo fills a scroll table with type-specific
 * rows, such as trainable units or idle troops. Cost buttons decide at build time whether the
 * player can afford the action, and a click either runs it or asks the services for energy or
 * resources.
 */
package de.belrivex.uriw.component;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import de.belrivex.uriw.UrImpWar;
import de.belrivex.uriw.pojo.Building;
import de.belrivex.uriw.pojo.House;
import de.belrivex.uriw.pojo.PlayerUnit;
import de.belrivex.uriw.pojo.Unit;
import de.belrivex.uriw.screens.CityScreen;
import de.belrivex.uriw.util.ValueFormatter;

import java.util.HashMap;
import java.util.Map;

public class OpenBuildingDialog extends StageDialog {

    /**
     * House the dialog shows; its type, level, health and action choose every branch of the
     * layout.
     */
    private final House house;
    /**
     * Supplies the base cost figures that the repair and upgrade panels scale by the house level.
     */
    private final Building building;
    /**
     * Created once but added to the dialog only in the repair, upgrade and training countdown
     * branches.
     */
    private final Image boostbutton;
    /**
     * Filled by createHouseInfo only when the house is idle; otherwise the scroll pane wraps an
     * empty table.
     */
    private Table scrollTable;

    /**
     * The title joins the localized house-type name with the level in brackets, e.g. "(3)".
     * Everything is placed with fixed offsets relative to getActor(), apart from the scroll pane.
     */
    public OpenBuildingDialog(UrImpWar game, CityScreen context, Building building, final House house) {
        super(game, context, game.getMsg().get("house" + house.houseType) + " (" + house.level + ")");

        // Leaves a 25-unit margin left and right and a 50-unit margin top and bottom of the stage.
        setSize(context.getStage().getWidth() - 50f, context.getStage().getHeight() - 100f);
        setPosition(25f, 50f);

        this.house = house;
        this.building = building;

        // header
        Image referenceImage = new Image(game.getHouse(house.houseType, house.level));
        // Scales the picture to 300 wide while keeping its aspect ratio: a 600x400 texture gives
        // ratio 1.5 and is drawn at 300x200.
        float ratio = referenceImage.getWidth() / referenceImage.getHeight();
        referenceImage.setWidth(300f);
        referenceImage.setHeight(300f / ratio);
        referenceImage.setPosition(-450f, 275f);
        getActor().addActor(referenceImage);

        // The description template gets two numbers from the level; level 3 passes "15" (level*5)
        // and "8" (level+5).
        Label desc = new Label(game.getMsg().format("desc" + house.houseType, Integer.toString(house.level * 5), Integer.toString(house.level + 5)), game.blackFontStyle);
        desc.setPosition(-150f, 450f);
        desc.setWrap(true);
        desc.setWidth(500f);
        getActor().addActor(desc);

        boostbutton = new Image(game.button_boost);
        boostbutton.setTouchable(Touchable.enabled);
        boostbutton.setPosition(280f, 180f);
        // The listener uses the final house parameter, so the boost request always targets the
        // house this dialog was built for.
        boostbutton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                game.getGoogleServices().wantBoost(house);
                hide();
            }
        });

        // progress
        if (house.action == House.ACTION_REPAIR) {
            // Remaining time is the finish timestamp minus server time, clamped at zero, so an
            // action that is already over shows no negative countdown.
            long arrivalTime = house.actionFinished - game.getGoogleServices().getServerTime();
            long arrival = arrivalTime < 0 ? 0 : arrivalTime;
            // Divides the milliseconds by 60000f to pass minutes as a float, e.g. 90000 ms becomes
            // 1.5.
            Label remain = new Label(game.getMsg().format("remainRepair", ValueFormatter.formatTime(arrival / 60000f)), game.blackFontStyle);
            remain.setPosition(-350f, 200f);
            getActor().addActor(remain);
            getActor().addActor(boostbutton);
        } else if (house.health < house.maxHealth) {
            Label costs = new Label(game.getMsg().get("repaircost"), game.goldFontStyle);
            costs.setFontScale(2f);
            costs.setPosition(-400f, 250f);
            getActor().addActor(costs);

            // In this branch, needEnergy is true only when the player cannot cover the fixed gold
            // cost of 1.
            boolean needEnergy = false;
            boolean affordable = false;
            // Fraction of health that is missing: 30 of 120 health gives factor 0.75, and a
            // full-health house never reaches this branch.
            float factor = 1 - (float) house.health / house.maxHealth;
            int blocks = 0;
            int row = 0;
            // The gold entry is always shown with a fixed cost of 1 and fills the first slot, so
            // blocks is 1 before any other resource is placed.
            Image res = new Image(game.getManager().get("data/res_gold.png", Texture.class));
            res.setSize(32f, 32f);
            res.setPosition(-300, 200);
            getActor().addActor(res);
            Label label = new Label(Integer.toString(1), game.goldFontStyle);
            label.setFontScale(2f);
            label.setPosition(-250, 200);
            getActor().addActor(label);
            affordable = game.getGoogleServices().getMoves() >= 1;
            needEnergy = !affordable;
            blocks++;
            // Each resource cost is base cost times level times missing-health factor, shown
            // truncated to int; ore 40 at level 3 with factor 0.75 shows 90. The affordability
            // check compares against the untruncated float.
            if (building.getCost().getOre() > 0) {
                Image res2 = new Image(game.getManager().get("data/res_ore.png", Texture.class));
                res2.setSize(32f, 32f);
                // Slots are 250 apart starting at x = -300, with the value label 50 further right.
                // Each row drops by 50, and a row holds two slots. After gold, ore takes slot 1
                // and then wraps wood to row 1.
                res2.setPosition(blocks * 250 - 300, 200 - row * 50);
                getActor().addActor(res2);
                Label label2 = new Label(Integer.toString((int) (building.getCost().getOre() * house.level * factor)), game.goldFontStyle);
                label2.setFontScale(2f);
                label2.setPosition(blocks * 250 - 250, 200 - row * 50);
                getActor().addActor(label2);
                affordable &= game.getGoogleServices().getOre() >= building.getCost().getOre() * house.level * factor;
                blocks++;
                if (blocks == 2) {
                    blocks = 0;
                    row++;
                }
            }
            if (building.getCost().getWood() > 0) {
                Image res2 = new Image(game.getManager().get("data/res_wood.png", Texture.class));
                res2.setSize(32f, 32f);
                res2.setPosition(blocks * 250 - 300, 200 - row * 50);
                getActor().addActor(res2);
                Label label2 = new Label(Integer.toString((int) (building.getCost().getWood() * house.level * factor)), game.goldFontStyle);
                label2.setFontScale(2f);
                label2.setPosition(blocks * 250 - 250, 200 - row * 50);
                getActor().addActor(label2);
                affordable &= game.getGoogleServices().getWood() >= building.getCost().getWood() * house.level * factor;
                blocks++;
                if (blocks == 2) {
                    blocks = 0;
                    row++;
                }
            }
            if (building.getCost().getStone() > 0) {
                Image res2 = new Image(game.getManager().get("data/res_stone.png", Texture.class));
                res2.setSize(32f, 32f);
                res2.setPosition(blocks * 250 - 300, 200 - row * 50);
                getActor().addActor(res2);
                Label label2 = new Label(Integer.toString((int) (building.getCost().getStone() * house.level * factor)), game.goldFontStyle);
                label2.setFontScale(2f);
                label2.setPosition(blocks * 250 - 250, 200 - row * 50);
                getActor().addActor(label2);
                affordable &= game.getGoogleServices().getStone() >= building.getCost().getStone() * house.level * factor;
                blocks++;
                if (blocks == 2) {
                    blocks = 0;
                    row++;
                }
            }

            // The repair button is placed at the same spot as the upgrade button, but at most one
            // of the two branches runs.
            Image openbutton = new Image(game.getManager().get("data/button_repair.png", Texture.class));
            openbutton.setPosition(200f, 150f);
            // Affordability is captured when the dialog is built, so resource changes while it
            // stays open do not affect what a click does.
            final boolean finalAffordable = affordable;
            final boolean finalNeedEnergy = needEnergy;
            openbutton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // A missing gold cost takes priority over missing resources: the energy prompt
                    // asks for exactly 1, which matches the fixed repair gold cost.
                    if (finalAffordable) {
                        repair();
                        hide();
                    } else if (finalNeedEnergy) {
                        game.getGoogleServices().needEnergy(1);
                    } else {
                        game.getGoogleServices().tooFewResourcesUp();
                    }
                }
            });
            getActor().addActor(openbutton);
        } else if (house.action == House.ACTION_IDLE || house.action == House.ACTION_PRODUCE) { // upgrade
            // No upgrade panel is built at level 10 or above, so such houses show only the header
            // and any later blocks.
            if (house.level < 10) {
                int blocks = 0;
                int row = 0;
                Label costs = new Label(game.getMsg().get("upgradecost"), game.goldFontStyle);
                costs.setFontScale(2f);
                costs.setPosition(-400f, 250f);
                getActor().addActor(costs);
                // Starts as affordable, so a building with no cost entries can always be upgraded.
                boolean affordable = true;
                boolean needEnergy = false;
                // The energy cost is not scaled by level, unlike the ore, wood and stone costs
                // below.
                if (building.getCost().getEnergy() > 0) {
                    Image res = new Image(game.getManager().get("data/res_gold.png", Texture.class));
                    res.setSize(32f, 32f);
                    res.setPosition(blocks * 250 - 300, 200);
                    getActor().addActor(res);
                    Label label = new Label(Integer.toString(building.getCost().getEnergy()), game.goldFontStyle);
                    label.setFontScale(2f);
                    label.setPosition(blocks * 250 - 250, 200);
                    getActor().addActor(label);
                    affordable = game.getGoogleServices().getMoves() >= building.getCost().getEnergy();
                    needEnergy = !affordable;
                    blocks++;
                }
                if (building.getCost().getOre() > 0) {
                    Image res = new Image(game.getManager().get("data/res_ore.png", Texture.class));
                    res.setSize(32f, 32f);
                    res.setPosition(blocks * 250 - 300, 200);
                    getActor().addActor(res);
                    // Upgrade costs are base cost times the next level: ore 40 at level 3 shows
                    // and requires 160.
                    Label label = new Label(Integer.toString(building.getCost().getOre() * (house.level + 1)), game.goldFontStyle);
                    label.setFontScale(2f);
                    label.setPosition(blocks * 250 - 250, 200);
                    getActor().addActor(label);
                    affordable &= game.getGoogleServices().getOre() >= building.getCost().getOre() * (house.level + 1);
                    blocks++;
                    // Ore never passes a row value into its position, because row is still 0 when
                    // it is placed. Wrapping starts here once two slots are used.
                    if (blocks == 2) {
                        blocks = 0;
                        row++;
                    }
                }
                if (building.getCost().getWood() > 0) {
                    Image res = new Image(game.getManager().get("data/res_wood.png", Texture.class));
                    res.setSize(32f, 32f);
                    res.setPosition(blocks * 250 - 300, 200 - row * 50);
                    getActor().addActor(res);
                    Label label = new Label(Integer.toString(building.getCost().getWood() * (house.level + 1)), game.goldFontStyle);
                    label.setFontScale(2f);
                    label.setPosition(blocks * 250 - 250, 200 - row * 50);
                    getActor().addActor(label);
                    affordable &= game.getGoogleServices().getWood() >= building.getCost().getWood() * (house.level + 1);
                    blocks++;
                    if (blocks == 2) {
                        blocks = 0;
                        row++;
                    }
                }
                if (building.getCost().getStone() > 0) {
                    Image res = new Image(game.getManager().get("data/res_stone.png", Texture.class));
                    res.setSize(32f, 32f);
                    res.setPosition(blocks * 250 - 300, 200 - row * 50);
                    getActor().addActor(res);
                    Label label = new Label(Integer.toString(building.getCost().getStone() * (house.level + 1)), game.goldFontStyle);
                    label.setFontScale(2f);
                    label.setPosition(blocks * 250 - 250, 200 - row * 50);
                    getActor().addActor(label);
                    affordable &= game.getGoogleServices().getStone() >= building.getCost().getStone() * (house.level + 1);
                    blocks++;
                    if (blocks == 2) {
                        blocks = 0;
                        row++;
                    }
                }

                // Uses the open-button texture at the same spot the repair branch uses for its own
                // button.
                Image openbutton = new Image(game.getManager().get("data/button_open.png", Texture.class));
                openbutton.setPosition(200f, 150f);
                final boolean finalAffordable = affordable;
                final boolean finalNeedEnergy = needEnergy;
                openbutton.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        if (finalAffordable) {
                            upgrade();
                            hide();
                        } else if (finalNeedEnergy) {
                            // Requests the building's full energy cost, not the missing
                            // difference.
                            game.getGoogleServices().needEnergy(building.getCost().getEnergy());
                        } else {
                            game.getGoogleServices().tooFewResourcesUp();
                        }
                    }
                });
                getActor().addActor(openbutton);
            }
        } else if (house.action == House.ACTION_UPGRADE) {
            // Same clamped countdown as the repair case, but with the build-remaining message.
            long arrivalTime = house.actionFinished - game.getGoogleServices().getServerTime();
            long arrival = arrivalTime < 0 ? 0 : arrivalTime;
            Label remain = new Label(game.getMsg().format("remainBuild", ValueFormatter.formatTime(arrival / 60000f)), game.blackFontStyle);
            remain.setPosition(-350f, 200f);
            getActor().addActor(remain);
            getActor().addActor(boostbutton);
        }

        // A separate if-chain, so a training or producing house also gets one of the panels above.
        // The training countdown and the repair countdown share a position.
        if (house.action == House.ACTION_TRAIN) {
            long arrivalTime = house.actionFinished - game.getGoogleServices().getServerTime();
            long arrival = arrivalTime < 0 ? 0 : arrivalTime;
            Label remain = new Label(game.getMsg().format("remainTrain", ValueFormatter.formatTime(arrival / 60000f)), game.blackFontStyle);
            remain.setPosition(-350f, 200f);
            getActor().addActor(remain);
            getActor().addActor(boostbutton);
        } else if (house.action == House.ACTION_PRODUCE) {
            long arrivalTime = house.actionFinished - game.getGoogleServices().getServerTime();
            long arrival = arrivalTime < 0 ? 0 : arrivalTime;
            Label remain = new Label(game.getMsg().format("remainProduce", ValueFormatter.formatTime(arrival / 60000f)), game.blackFontStyle);
            // Placed at y 0, where createHouseInfo also places its labels. The two do not clash
            // because that method runs only for idle houses.
            remain.setPosition(-350f, 000f);
            getActor().addActor(remain);
        }

        // scrollpane
        scrollTable = new Table();

        // Type-specific rows are created only for idle houses. For every other action the scroll
        // pane shows an empty table.
        if (house.action == House.ACTION_IDLE) {
            createHouseInfo();
        }

        ScrollPane scroller = new ScrollPane(scrollTable);
        // Passing false for both axes leaves scrolling enabled horizontally and vertically.
        scroller.setScrollingDisabled(false, false);
        scroller.setWidth(getWidth() - 20f);
        scroller.setHeight(600f);
        // Centers the pane horizontally around the dialog origin and places it below the header.
        // Unlike other content it is added to the dialog itself rather than to getActor().
        scroller.setPosition(-(scroller.getWidth() / 2f), -700f);
        scroller.layout();
        addActor(scroller);
    }

    /**
     * Adds a content block chosen by house type. Barracks and main building rows go into
     * scrollTable, while the warehouse only adds a label. Other house types add nothing.
     */
    private void createHouseInfo() {
        if (house.houseType == House.BARRACKS) {
            Label remain = new Label(game.getMsg().get("tapToProduce"), game.blackFontStyle);
            remain.setPosition(-350f, 000f);
            getActor().addActor(remain);
            // Builds one 300-high clickable row for each unit the services list for this house,
            // each with its picture, name and training costs.
            for (final Unit u : game.getGoogleServices().listPossibleUnits(house)) {
                Group g = new Group();
                g.setWidth(getWidth() - 40f);
                g.setHeight(300f);
                Image t = new Image(game.getUnitImage(u.getType()));
                // Both arguments are evaluated before setSize runs, so the height uses the
                // texture's own aspect: a 128x192 image becomes 256x384.
                t.setSize(256f, 256f * (t.getHeight() / t.getWidth()));
                t.setPosition(20f, 150f - t.getHeight() / 2f);
                g.addActor(t);
                Label name = new Label(game.getMsg().get("unit" + u.getType()), game.blackFontStyle);
                name.setPosition(300f, 200f);
                g.addActor(name);

                Label costs = new Label(game.getMsg().get("traincost"), game.goldFontStyle);
                costs.setFontScale(2f);
                costs.setPosition(300f, 150f);
                g.addActor(costs);
                // Unit costs are used as given, with no level or health scaling, and slots start
                // at x = 300 inside the row group rather than on the dialog.
                boolean needEnergy = false;
                boolean affordable = true;
                int blocks = 0;
                int row = 0;
                if (u.getCost().getEnergy() > 0) {
                    Image res = new Image(game.getManager().get("data/res_gold.png", Texture.class));
                    res.setSize(32f, 32f);
                    res.setPosition(blocks * 250 + 300, 100);
                    g.addActor(res);
                    Label label = new Label(Integer.toString(u.getCost().getEnergy()), game.goldFontStyle);
                    label.setFontScale(2f);
                    label.setPosition(blocks * 250 + 350, 100);
                    g.addActor(label);
                    affordable = game.getGoogleServices().getMoves() >= u.getCost().getEnergy();
                    needEnergy = !affordable;
                    blocks++;
                }
                if (u.getCost().getOre() > 0) {
                    Image res = new Image(game.getManager().get("data/res_ore.png", Texture.class));
                    res.setSize(32f, 32f);
                    res.setPosition(blocks * 250 + 300, 100);
                    g.addActor(res);
                    Label label = new Label(Integer.toString(u.getCost().getOre()), game.goldFontStyle);
                    label.setFontScale(2f);
                    label.setPosition(blocks * 250 + 350, 100);
                    g.addActor(label);
                    affordable &= game.getGoogleServices().getOre() >= u.getCost().getOre();
                    blocks++;
                    if (blocks == 2) {
                        blocks = 0;
                        row++;
                    }
                }
                if (u.getCost().getWood() > 0) {
                    Image res = new Image(game.getManager().get("data/res_wood.png", Texture.class));
                    res.setSize(32f, 32f);
                    res.setPosition(blocks * 250 + 300, 100 - row * 50);
                    g.addActor(res);
                    Label label = new Label(Integer.toString(u.getCost().getWood()), game.goldFontStyle);
                    label.setFontScale(2f);
                    label.setPosition(blocks * 250 + 350, 100 - row * 50);
                    g.addActor(label);
                    affordable &= game.getGoogleServices().getWood() >= u.getCost().getWood();
                    blocks++;
                    if (blocks == 2) {
                        blocks = 0;
                        row++;
                    }
                }
                if (u.getCost().getStone() > 0) {
                    Image res = new Image(game.getManager().get("data/res_stone.png", Texture.class));
                    res.setSize(32f, 32f);
                    res.setPosition(blocks * 250 + 300, 100 - row * 50);
                    g.addActor(res);
                    Label label = new Label(Integer.toString(u.getCost().getStone()), game.goldFontStyle);
                    label.setFontScale(2f);
                    label.setPosition(blocks * 250 + 350, 100 - row * 50);
                    g.addActor(label);
                    affordable &= game.getGoogleServices().getStone() >= u.getCost().getStone();
                    blocks++;
                    if (blocks == 2) {
                        blocks = 0;
                        row++;
                    }
                }
                // The whole row group is the click target, so tapping anywhere on a unit row acts
                // on that unit.
                g.setTouchable(Touchable.enabled);
                final boolean finalAffordable = affordable;
                final boolean finalNeedEnergy = needEnergy;
                g.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        // The base ClickListener handler runs first. Then the captured
                        // affordability decides between training and the energy or resource
                        // prompts.
                        super.clicked(event, x, y);
                        if (finalAffordable) {
                            ((CityScreen) context).train(house, u);
                            hide();
                        } else if (finalNeedEnergy) {
                            game.getGoogleServices().needEnergy(u.getCost().getEnergy());
                        } else {
                            game.getGoogleServices().tooFewResources();
                        }
                    }
                });
                // Each group goes into its own table row at the group's fixed size, so the list
                // grows vertically inside the scroll pane.
                scrollTable.add(g).width(g.getWidth()).height(g.getHeight()).center().row();
            }
        } else if (house.houseType == House.MAINBUILDING) {
            Label troops = new Label(game.getMsg().get("unassignedTroops"), game.blackFontStyle);
            troops.setPosition(-350f, 000f);
            getActor().addActor(troops);

            // Counts idle player units per Unit returned by getUnit, so units of the same type
            // share one entry when those objects compare equal.
            final Map<Unit, Integer> units = new HashMap<>();
            for (PlayerUnit pu : game.getGoogleServices().getPlayerUnits()) {
                // Only units whose action is 0 are counted; every other action value is left out
                // of the list.
                if (pu.action == 0) {
                    Unit key = game.getGoogleServices().getUnit(pu.getType());
                    if (units.containsKey(key)) {
                        units.put(key, units.get(key) + 1);
                    } else {
                        units.put(key, 1);
                    }
                }
            }
            // HashMap iteration order is unspecified, so the unit rows may appear in any order.
            for (final Map.Entry<Unit, Integer> e : units.entrySet()) {
                final Unit key = e.getKey();
                Group g = new Group();
                g.setWidth(getWidth() - 40f);
                g.setHeight(300f);
                Image t = new Image(game.getUnitImage(key.getType()));
                t.setSize(256f, 256f * (t.getHeight() / t.getWidth()));
                t.setPosition(20f, 150f - t.getHeight() / 2f);
                g.addActor(t);
                Label name = new Label(game.getMsg().get("unit" + key.getType()), game.blackFontStyle);
                name.setPosition(300f, 200f);
                g.addActor(name);

                Label costs = new Label(game.getMsg().format("avail", Integer.toString(e.getValue())), game.goldFontStyle);
                costs.setFontScale(2f);
                costs.setPosition(300f, 150f);
                g.addActor(costs);
                g.setTouchable(Touchable.enabled);
                g.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        super.clicked(event, x, y);
                        ((CityScreen) context).getGame().getGoogleServices().pickUnit(((CityScreen) context), key);
                        hide();
                    }
                });
                scrollTable.add(g).width(g.getWidth()).height(g.getHeight()).center().row();
            }
        } else if (house.houseType == House.WAREHOUSE) {
            // The warehouse shows only its storage limit label and leaves the scroll table empty.
            Label store = new Label(game.getMsg().format("storageMax", Integer.toString(game.getGoogleServices().getStorageMax())), game.blackFontStyle);
            store.setPosition(-350f, 000f);
            getActor().addActor(store);
        }
    }

    /**
     * Called from the repair button only when the snapshot showed the player could afford it.
     */
    private void repair() {
        game.getGoogleServices().repair(house);
    }

    private void upgrade() {
        // Runs the upgrade and the trigger only when the tutorial check for step 19 returns true.
        // Otherwise the click still closes the dialog without upgrading.
        if (((CityScreen) context).testTutorialStep(19)) {
            game.getGoogleServices().upgrade(house);
            ((CityScreen) context).upgradeTrigger();
        }
    }

}
