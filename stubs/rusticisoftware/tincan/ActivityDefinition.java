// Stands in for the TinCan (xAPI) client library the code imports as rusticisoftware.tincan,
// served by no registry: the members the app calls, writing xAPI 1.0.0 JSON and sending
// statements to a learning record store over HTTP.
package rusticisoftware.tincan;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class ActivityDefinition extends JSONBase {

    private LanguageMap _name;
    private LanguageMap _description;
    private String _type;
    private Extensions _extensions;
    private InteractionType _interactionType;
    private List<String> _correctResponsesPattern;
    private List<InteractionComponent> _choices;
    private List<InteractionComponent> _scale;
    private List<InteractionComponent> _source;
    private List<InteractionComponent> _target;
    private List<InteractionComponent> _steps;

    public void setName(LanguageMap name) {
        _name = name;
    }

    public void setDescription(LanguageMap description) {
        _description = description;
    }

    public void setType(String type) {
        _type = type;
    }

    public void setExtensions(Extensions extensions) {
        _extensions = extensions;
    }

    public void setInteractionType(InteractionType interactionType) {
        _interactionType = interactionType;
    }

    public void setCorrectResponsesPattern(ArrayList<String> pattern) {
        _correctResponsesPattern = pattern;
    }

    public void setChoices(List<InteractionComponent> choices) {
        _choices = choices;
    }

    public void setScale(List<InteractionComponent> scale) {
        _scale = scale;
    }

    public void setSource(List<InteractionComponent> source) {
        _source = source;
    }

    public void setTarget(List<InteractionComponent> target) {
        _target = target;
    }

    public void setSteps(List<InteractionComponent> steps) {
        _steps = steps;
    }

    @Override
    public JSONObject toJSONNode(TCAPIVersion version) throws JSONException {
        JSONObject json = new JSONObject();
        if (_name != null) {
            json.put("name", _name.toJSONNode());
        }
        if (_description != null) {
            json.put("description", _description.toJSONNode());
        }
        putIfSet(json, "type", _type);
        putIfSet(json, "extensions", _extensions);
        if (_interactionType != null) {
            json.put("interactionType", _interactionType.toString());
        }
        if (_correctResponsesPattern != null) {
            json.put("correctResponsesPattern", new JSONArray(_correctResponsesPattern));
        }
        putComponents(json, "choices", _choices);
        putComponents(json, "scale", _scale);
        putComponents(json, "source", _source);
        putComponents(json, "target", _target);
        putComponents(json, "steps", _steps);
        return json;
    }

    private static void putComponents(JSONObject json, String key, List<InteractionComponent> components) throws JSONException {
        if (components != null) {
            JSONArray array = new JSONArray();
            for (InteractionComponent c : components) {
                // Each interaction component is always written as xAPI 1.0.0 JSON in this stub,
                // ignoring the version given to toJSONNode, unlike the TinCan library, which
                // passes that version on to the components.
                array.put(c.toJSONNode(TCAPIVersion.V100));
            }
            json.put(key, array);
        }
    }
}
