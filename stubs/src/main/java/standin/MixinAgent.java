/*
 * Stand-in for what Fabric Loader does with Mixin: a java agent (the stubs jar's Premain-Class)
 * that reads each fabric.mod.json on the class path, the mixin configs it names and their
 * {@code package} + {@code client} lists, and weaves each mixin into its target as the target
 * loads: the mixin's fields, methods and static initializer are copied in (the mixin type renamed
 * to the target), and each {@code @Inject} handler is called at HEAD or TAIL (before the last
 * return) of the methods its selector names, with their arguments and a new CallbackInfo(Returnable).
 * Nothing more of Mixin than the mod's mixins use.
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.commons.ClassRemapper;
import org.objectweb.asm.commons.SimpleRemapper;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.TypeInsnNode;
import org.objectweb.asm.tree.VarInsnNode;

public final class MixinAgent implements ClassFileTransformer {
    private static final String MIXIN = "Lorg/spongepowered/asm/mixin/Mixin;";
    private static final String INJECT = "Lorg/spongepowered/asm/mixin/injection/Inject;";

    /** Target internal name to the class files of the mixins woven into it. */
    private final Map<String, List<byte[]>> mixinsByTarget;

    private MixinAgent(Map<String, List<byte[]>> mixinsByTarget) { this.mixinsByTarget = mixinsByTarget; }

    public static void premain(String args, Instrumentation inst) throws IOException {
        ClassLoader loader = ClassLoader.getSystemClassLoader();
        Map<String, List<byte[]>> byTarget = new HashMap<>();
        for (URL modJson : Collections.list(loader.getResources("fabric.mod.json"))) {
            JsonObject mod = readJson(modJson.openStream());
            if (!mod.has("mixins")) continue;
            for (JsonElement configName : mod.getAsJsonArray("mixins")) {
                JsonObject config = readJson(loader.getResourceAsStream(configName.getAsString()));
                String pkg = config.get("package").getAsString().replace('.', '/');
                // Only each config's client list is read. Mixin also applies the mixins list on
                // both sides and the server list on a dedicated server.
                for (JsonElement name : config.getAsJsonArray("client")) {
                    byte[] bytes;
                    try (InputStream in = loader.getResourceAsStream(pkg + "/" + name.getAsString().replace('.', '/') + ".class")) {
                        bytes = in.readAllBytes();
                    }
                    ClassNode mixin = new ClassNode();
                    new ClassReader(bytes).accept(mixin, ClassReader.SKIP_CODE);
                    // Only the first class in @Mixin's value is taken as the target. Mixin applies
                    // the mixin to every class listed, and also to the class names given in
                    // targets.
                    Type target = (Type) ((List<?>) value(annotation(mixin.visibleAnnotations, MIXIN), "value")).get(0);
                    byTarget.computeIfAbsent(target.getInternalName(), k -> new ArrayList<>()).add(bytes);
                }
            }
        }
        inst.addTransformer(new MixinAgent(byTarget));
    }

    @Override
    public byte[] transform(ClassLoader loader, String className, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
        List<byte[]> mixins = mixinsByTarget.get(className);
        if (mixins == null) return null;
        try {
            ClassNode target = new ClassNode();
            new ClassReader(bytes).accept(target, 0);
            for (byte[] mixin : mixins) weave(target, mixin);
            ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
            target.accept(writer);
            return writer.toByteArray();
        } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static void weave(ClassNode target, byte[] mixinBytes) {
        ClassReader reader = new ClassReader(mixinBytes);
        ClassNode mixin = new ClassNode();
        reader.accept(new ClassRemapper(mixin, new SimpleRemapper(reader.getClassName(), target.name)), 0);
        MethodNode targetClinit = method(target, "<clinit>");
        for (FieldNode field : mixin.fields) {
            // Static fields become plain statics when the mixin's initializer runs from a renamed method.
            if (targetClinit != null) field.access &= ~Opcodes.ACC_FINAL;
            target.fields.add(field);
        }
        for (MethodNode m : mixin.methods) {
            // Mixin constructors are skipped, so the initialisers of the mixin's instance fields
            // never run. Mixin copies such initialisers into the target's constructors.
            if (m.name.equals("<init>")) continue;
            if (m.name.equals("<clinit>") && targetClinit != null) {
                m.name = "mixin$clinit$" + target.methods.size();
                m.access = Opcodes.ACC_PRIVATE | Opcodes.ACC_STATIC;
                targetClinit.instructions.insert(new MethodInsnNode(Opcodes.INVOKESTATIC, target.name, m.name, "()V", false));
            }
            target.methods.add(m);
            AnnotationNode inject = annotation(m.visibleAnnotations, INJECT);
            if (inject != null) inject(target, m, inject);
        }
    }

    private static void inject(ClassNode target, MethodNode handler, AnnotationNode inject) {
        // Only the first @At is read. Mixin injects at every one that is given.
        String at = (String) value((AnnotationNode) ((List<?>) value(inject, "at")).get(0), "value");
        Type[] handlerArgs = Type.getArgumentTypes(handler.desc);
        String callbackInfo = handlerArgs[handlerArgs.length - 1].getInternalName();
        for (Object selector : (List<?>) value(inject, "method")) {
            String s = (String) selector;
            int paren = s.indexOf('(');
            for (MethodNode m : target.methods) {
                boolean named = paren < 0 ? m.name.equals(s) : (m.name + m.desc).equals(s);
                if (!named || m == handler) continue;
                InsnList call = new InsnList();
                call.add(new VarInsnNode(Opcodes.ALOAD, 0));
                int slot = 1;
                for (Type arg : Type.getArgumentTypes(m.desc)) {
                    call.add(new VarInsnNode(arg.getOpcode(Opcodes.ILOAD), slot));
                    slot += arg.getSize();
                }
                // The handler gets a new CallbackInfo with no name and no cancel support. So,
                // unlike a cancellable Mixin injection, it cannot cancel the method or set its
                // return value.
                call.add(new TypeInsnNode(Opcodes.NEW, callbackInfo));
                call.add(new InsnNode(Opcodes.DUP));
                call.add(new MethodInsnNode(Opcodes.INVOKESPECIAL, callbackInfo, "<init>", "()V", false));
                call.add(new MethodInsnNode(Opcodes.INVOKESPECIAL, target.name, handler.name, handler.desc, false));
                if (at.equals("HEAD")) m.instructions.insert(call);
                else m.instructions.insertBefore(lastReturn(m), call);
            }
        }
    }

    private static AbstractInsnNode lastReturn(MethodNode m) {
        AbstractInsnNode insn = m.instructions.getLast();
        while (insn.getOpcode() < Opcodes.IRETURN || insn.getOpcode() > Opcodes.RETURN) insn = insn.getPrevious();
        return insn;
    }

    private static MethodNode method(ClassNode c, String name) {
        return c.methods.stream().filter(m -> m.name.equals(name)).findFirst().orElse(null);
    }

    private static AnnotationNode annotation(List<AnnotationNode> annotations, String desc) {
        if (annotations == null) return null;
        return annotations.stream().filter(a -> a.desc.equals(desc)).findFirst().orElse(null);
    }

    private static Object value(AnnotationNode annotation, String name) {
        return annotation.values.get(annotation.values.indexOf(name) + 1);
    }

    /** Reads and closes a JSON object resource; the game host reads fabric.mod.json with it too. */
    static JsonObject readJson(InputStream in) throws IOException {
        try (in) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }
}
